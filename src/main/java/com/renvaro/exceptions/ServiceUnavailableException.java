package com.renvaro.exceptions;

/**
 * Thrown when a service can't be reached.
 */
public class ServiceUnavailableException extends Exception
{
	public ServiceUnavailableException()
	{
	}

	public ServiceUnavailableException(String message)
	{
		super(message);
	}

	public ServiceUnavailableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
