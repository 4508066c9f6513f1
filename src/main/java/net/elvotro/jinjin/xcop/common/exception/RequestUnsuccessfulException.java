/*
 * Client exception built from a message and a nested cause.
 */
package net.elvotro.jinjin.xcop.common.exception;

public class RequestUnsuccessfulException extends NcomzClientException
{
	/**
	 * Package-private and not set by the constructor, so it keeps the default 0 unless assigned
	 * elsewhere.
	 */
	int statusCode;

	public RequestUnsuccessfulException(final String message, final Throwable nestedException)
	{
		super(message, nestedException);
	}
}
