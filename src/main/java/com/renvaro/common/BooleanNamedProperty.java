package com.renvaro.common;

/**
 * A named property holding a boolean ("true"/"false" in any case, or "1"/"0").
 */
public class BooleanNamedProperty extends NamedProperty
{
	private boolean _value;

	public BooleanNamedProperty(String name, String rawValue)
	{
		super(name, rawValue);
		if (hasValue())
		{
			String value = rawValue.trim();
			_isValid = true;
			if (value.equalsIgnoreCase("true") || value.equals("1"))
			{
				_value = true;
			}
			else if (!value.equalsIgnoreCase("false") && !value.equals("0"))
			{
				_isValid = false;
			}
		}
	}

	/**
	 * True for "true" (any case) or "1"; anything else, or no value, is false.
	 */
	public boolean getValue()
	{
		return _value;
	}
}
