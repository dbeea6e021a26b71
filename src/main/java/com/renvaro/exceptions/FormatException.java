package com.renvaro.exceptions;

/**
 * Thrown when text is not in the format expected of it.
 */
public class FormatException extends RuntimeException
{
	public FormatException()
	{
	}

	public FormatException(String message)
	{
		super(message);
	}

	public FormatException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
