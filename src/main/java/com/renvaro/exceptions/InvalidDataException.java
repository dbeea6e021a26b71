package com.renvaro.exceptions;

/**
 * Thrown when data read or downloaded is not what it should be.
 */
public class InvalidDataException extends Exception
{
	public InvalidDataException()
	{
	}

	public InvalidDataException(String message)
	{
		super(message);
	}

	public InvalidDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
