package com.renvaro.common;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression based implementation of {@link FileFilter}.
 */
public class RegularExpressionFileFilter implements FileFilter
{
	/**
	 * A couple of static variables which ensure we only compile required patterns once.
	 */
	private static Object _lock = new Object();
	/**
	 * The cache is shared by all instances and keyed by the pattern string; entries are never
	 * removed.
	 */
	private static HashMap<String, Pattern> _patterns = new HashMap<String, Pattern>();

	/**
	 * Regular expression against which file names will be compared.
	 */
	private Pattern _pattern;

	/**
	 * Initializes a new instance of the {@link RegularExpressionFileFilter} class.
	 * 
	 * @param pattern
	 *            Regular expression against which names will be compared.
	 */
	public RegularExpressionFileFilter(String pattern)
	{
		_pattern = getPattern(pattern);
	}

	/**
	 * Gets a cached version of a {@link Pattern} for the file pattern.
	 * 
	 * @param pattern
	 *            The file pattern.
	 * 
	 * @return The regular expression pattern.
	 */
	private Pattern getPattern(String pattern)
	{
		synchronized(_lock)
		{
		if (!_patterns.containsKey(pattern))
		{
		    synchronized(_lock)
		    {
				// Checked again under the lock so a pattern is compiled at most once.
				if (!_patterns.containsKey(pattern))
				{
					// Compiled case-insensitively, so "\.TXT$" accepts "a.txt".
					_patterns.put(pattern, Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
				}
		    }
		}

		return _patterns.get(pattern);
		}
	}

	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File pathname)
	{
		Matcher matcher = _pattern.matcher(pathname.getName());
		
		// find matches anywhere in the file name, not the path, unless anchored: "log" accepts
		// "catalog.txt".
		return matcher.find();
	}
}
