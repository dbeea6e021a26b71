/*
 * Argument checks that throw IllegalArgumentException with a message naming the argument, for
 * null, empty, over-long strings and missing XML child elements.
 */
package com.renvaro.common;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Guard
{
	public static void argumentNotNull(Object argument, String argumentName)
	{
		if (null == argument)
		{
			throw new IllegalArgumentException(String.format("The argument %s cannot be null", argumentName));
		}

	}

	public static void argumentNotNullOrEmpty(String argument, String argumentName)
	{
		// The null check runs first, so a null string reports "cannot be null" rather than "cannot
		// be empty".
		argumentNotNull(argument, argumentName);
		if (argument.length() == 0)
		{
			throw new IllegalArgumentException(String.format("The argument %s cannot be empty", argumentName));
		}
	}

	public static void checkStringLength(String argument, int maxLength, String argumentName)
	{
		if (maxLength < 0)
			throw new IllegalArgumentException("maxLength cannot be less than zero");

		// Null and empty strings always pass. With maxLength 2, "ab" passes and "abc" throws; a
		// negative maxLength throws before the string is looked at.
		if (StringUtility.isNullOrEmpty(argument) || argument.length() <= maxLength)
			return;

		throw new IllegalArgumentException(String.format("The string value in %s exceeds the maximum length of %d", argumentName, maxLength));
	}

	public static void elementExists(Element element, String tag)
	{
		argumentNotNull(element, "element");
		argumentNotNull(tag, "elementName");

		boolean exists = false;
		NodeList childElements = element.getChildNodes();
		int count = childElements.getLength();
		for (int i = 0; i < count; ++i)
		{
			// Only direct children are searched; text, comment and other non-element nodes are
			// skipped. Tag names must match exactly, including case and any prefix.
			if (!(childElements.item(i) instanceof Element))
				continue;
			Element child = (Element) childElements.item(i);
			if (child.getTagName().equals(tag))
			{
				exists = true;
				break;
			}
		}

		if (!exists)
			throw new IllegalArgumentException(String.format("Element '%1$s' does not exists as a child of '%2$s'",
																tag,
																element.getTagName()));
	}

}
