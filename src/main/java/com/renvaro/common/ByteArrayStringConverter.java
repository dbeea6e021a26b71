package com.renvaro.common;

/**
 * Converts between bytes and their hexadecimal text, two upper-case digits a byte.
 */
public final class ByteArrayStringConverter
{
	private static final char[] _digits = "0123456789ABCDEF".toCharArray();

	private ByteArrayStringConverter()
	{
	}

	public static String toString(byte[] bytes)
	{
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			text[i * 2] = _digits[(bytes[i] >> 4) & 0x0f];
			text[i * 2 + 1] = _digits[bytes[i] & 0x0f];
		}
		return new String(text);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the text has an odd length or a character that is not a hexadecimal digit.
	 */
	public static byte[] toByteArray(String text)
	{
		if (text.length() % 2 != 0)
		{
			throw new IllegalArgumentException("Hexadecimal text must have an even length");
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("Not a hexadecimal digit in " + text);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
