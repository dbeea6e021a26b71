package com.renvaro.common;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Date and time helpers.
 */
public final class DateTimeUtility
{
	private DateTimeUtility()
	{
	}

	/**
	 * Reads a date and time written as text in the given pattern (Joda-Time's pattern letters).
	 * 
	 * @return the date and time, or null when the key is absent or null.
	 * @throws IllegalArgumentException
	 *             if the value is not text in that pattern.
	 */
	public static DateTime fromJson(JSONObject json, String key, String pattern)
	{
		if (json.isNull(key))
		{
			return null;
		}
		return DateTimeFormat.forPattern(pattern).parseDateTime(json.optString(key));
	}
}
