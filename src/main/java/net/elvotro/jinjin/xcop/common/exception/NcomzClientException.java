/*
 * Unchecked base exception for client errors, built from a message and optionally a cause; the
 * package's other exceptions extend it.
 */
package net.elvotro.jinjin.xcop.common.exception;

public class NcomzClientException extends RuntimeException{
	
	public NcomzClientException(String descriptionMsg){
        super(descriptionMsg);
    }
 
    public NcomzClientException(String descriptionMsg, Throwable throwable){
        super(descriptionMsg, throwable);
    }
}
