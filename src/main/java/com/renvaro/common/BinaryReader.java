/*
 * Wraps a stream and reads single bytes or two-byte shorts. It throws EOFException when the stream
 * ends before a value is complete.
 */
package com.renvaro.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads primitive values in little-endian order, the order {@link BitConverter} writes.
 */
public class BinaryReader
{
	private final InputStream _stream;

	public BinaryReader(InputStream stream)
	{
		_stream = stream;
	}

	public byte readByte() throws IOException
	{
		int value = _stream.read();
		if (value < 0)
		{
			throw new EOFException();
		}
		return (byte) value;
	}

	public short readShort() throws IOException
	{
		int low = readByte() & 0xff;
		int high = readByte() & 0xff;
		// The low byte comes first: 0x34 followed by 0x12 gives 0x1234. Masking with 0xff stops
		// sign extension from corrupting the high bits.
		return (short) (low | (high << 8));
	}

	public void close() throws IOException
	{
		_stream.close();
	}
}
