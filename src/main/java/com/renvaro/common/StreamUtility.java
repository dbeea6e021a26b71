/*
 * Moves bytes or characters from a source to a sink through one buffer per call, looping until
 * read reports the end of the source and then flushing the sink.
 */
package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies streams to their end. Neither stream is closed.
 */
public final class StreamUtility
{
	private static final int _defaultBufferSize = 8 * 1024;

	private StreamUtility()
	{
	}

	public static void copy(InputStream input, OutputStream output) throws IOException
	{
		copy(input, output, _defaultBufferSize);
	}

	public static void copy(InputStream input, OutputStream output, int bufferSize) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int count;
		while ((count = input.read(buffer)) != -1)
		{
			// Only the first count entries of the buffer were filled by this read, so only they
			// are written; -1 from read ends the loop.
			output.write(buffer, 0, count);
		}
		// Flushing hands on anything the sink still buffers before the method returns.
		output.flush();
	}

	public static void copy(Reader input, Writer output) throws IOException
	{
		char[] buffer = new char[_defaultBufferSize];
		int count;
		while ((count = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, count);
		}
		output.flush();
	}
}
