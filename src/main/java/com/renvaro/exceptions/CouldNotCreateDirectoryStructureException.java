package com.renvaro.exceptions;

/**
 * Thrown when a directory, or a directory above it, could not be created.
 */
public class CouldNotCreateDirectoryStructureException extends Exception
{
	public CouldNotCreateDirectoryStructureException()
	{
	}

	public CouldNotCreateDirectoryStructureException(String message)
	{
		super(message);
	}

	public CouldNotCreateDirectoryStructureException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
