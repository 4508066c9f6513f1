/*
 * Declares no methods, so implementing it adds only a type.
 */
package net.elvotro.jinjin.xcop.common.c_interface;

public interface OnDataSendToResult 
{
}
