package com.renvaro.common;

/**
 * Converts primitive values to bytes in little-endian order.
 */
public final class BitConverter
{
	private BitConverter()
	{
	}

	public static byte[] getBytes(short value)
	{
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}
