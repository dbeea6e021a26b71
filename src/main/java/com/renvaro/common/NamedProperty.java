package com.renvaro.common;

/**
 * Provides a base for named properties.
 */
public abstract class NamedProperty
{
	/**
	 * The name is fixed at construction; there is no setter.
	 */
	private String	_name;
	private String	_rawValue;
	/**
	 * Stays false unless a subclass sets it.
	 */
	protected boolean _isValid;
	
	/**
	 * Initializes a new instance of the {@link NamedProperty} class.
	 * 
	 * @param name
	 *            Name of the property.
	 * @param rawValue
	 *            Raw value as it was passed to the application.
	 */
	public NamedProperty(String name, String rawValue)
	{
		_name = name;
		_rawValue = rawValue;
	}
	
	/**
	 * Gets the name of the property.
	 * 
	 * @return Name of the property.
	 */
	public String getName()
	{
		return _name;
	}
	
	/**
	 * Gets the value as it was passed to the application.
	 * 
	 * @return Value as it was passed to the application.
	 */
	public String getRawValue()
	{
		return _rawValue;
	}
	
	/**
	 * Determines whether the property has a value.
	 * 
	 * @return True if it has a particular value.
	 */
	public boolean hasValue()
	{
		return false == StringUtility.isNullOrEmpty(_rawValue);
	}
	
	/**
	 * Gets a value indicating whether the property is valid.
	 * 
	 * @return True if the property is valid.
	 */
	public boolean isValid()
	{
		return _isValid;
	}
	
	/**
	 * Sets the raw value as it was passed to the application.
	 * 
	 * @param rawValue
	 *            Raw value as it was passed to the application.
	 */
	public void setRawValue(String rawValue)
	{
		// Does not touch _isValid, so validity computed for the old value stays until it is
		// recomputed.
		_rawValue = rawValue;
	}
}
