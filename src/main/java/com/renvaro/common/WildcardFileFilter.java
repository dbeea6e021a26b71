package com.renvaro.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that match a wildcard pattern as a whole: '*' stands for any run of
 * characters, '?' for exactly one character, everything else for itself.
 */
public class WildcardFileFilter implements FilenameFilter
{
	private final String _pattern;

	public WildcardFileFilter(String pattern)
	{
		Guard.argumentNotNull(pattern, "pattern");
		_pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		return matches(name, 0, 0);
	}

	private boolean matches(String name, int nameIndex, int patternIndex)
	{
		while (patternIndex < _pattern.length())
		{
			char wildcard = _pattern.charAt(patternIndex);
			if (wildcard == '*')
			{
				// Try every length of run for the star, shortest first.
				for (int i = nameIndex; i <= name.length(); i++)
				{
					if (matches(name, i, patternIndex + 1))
					{
						return true;
					}
				}
				return false;
			}
			if (nameIndex >= name.length() || (wildcard != '?' && wildcard != name.charAt(nameIndex)))
			{
				return false;
			}
			nameIndex++;
			patternIndex++;
		}
		return nameIndex == name.length();
	}
}
