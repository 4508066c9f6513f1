/*
 * Client exception whose constructor requires both a message and a nested cause.
 */
package net.elvotro.jinjin.xcop.common.exception;

public class ParseResponseException extends NcomzClientException{
	
	public ParseResponseException(final String message, final Throwable nestedException) {
        super(message, nestedException);
    }
}
