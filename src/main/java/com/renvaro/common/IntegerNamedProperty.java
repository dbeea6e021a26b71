/*
 * A named property whose raw text is parsed as an int when the property is created, with an
 * optional fallback used only when there is no raw value.
 */
package com.renvaro.common;

public class IntegerNamedProperty extends NamedProperty
{
	private int _value;
	private Integer _defaultValue;

	public IntegerNamedProperty(String name, String rawValue)
	{
		super(name, rawValue);

		if (hasValue())
		{
			// The validity flag is held in the base class and set here on both paths.
			parse(rawValue);
		}
		else
		{
			_isValid = false;
		}
	}

	private void parse(String rawValue)
	{
		try
		{
			// "42" gives 42, while " 42", "4.2" or anything outside the int range are marked
			// invalid instead of throwing.
			_value = Integer.parseInt(rawValue);
			_isValid = true;
		}
		catch (NumberFormatException e)
		{
			_isValid = false;
		}
	}

	public int getValue()
	{
		if (hasValue())
		{
			if (isValid())
			{
				return _value;
			}

			// A raw value that failed to parse throws even if a default is set.
			throw new NumberFormatException(String.format(	"%s is not a valid value for an integer user property '%s'",
															getRawValue(),
															getName()));
		}

		if (_defaultValue == null)
		{
			throw new IllegalStateException(String.format(	"Integer user property '%s' has no value",
															getName()));
		}

		// Reached only when there is no raw value, so the default never replaces an invalid one.
		return _defaultValue;
	}

	public void setDefault(int value)
	{
		_defaultValue = value;
	}
}
