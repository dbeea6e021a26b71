package com.renvaro.common;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtility
{
	private ArrayUtility()
	{
	}

	/**
	 * Joins two arrays into a new one: the items of first, then those of second.
	 */
	public static <T> T[] concat(T[] first, T[] second)
	{
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
