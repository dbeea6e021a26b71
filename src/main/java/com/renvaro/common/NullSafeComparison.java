package com.renvaro.common;

/**
 * Equality checks that take null on either side: two nulls are equal, a null and a value are not.
 */
public final class NullSafeComparison
{
	private NullSafeComparison()
	{
	}

	public static boolean isEqual(Object first, Object second)
	{
		return first == null ? second == null : first.equals(second);
	}
}
