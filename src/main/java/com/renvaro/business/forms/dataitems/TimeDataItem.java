package com.renvaro.business.forms.dataitems;

import org.joda.time.LocalTime;

import com.renvaro.common.StringUtility;

import org.joda.time.format.DateTimeFormat;

/**
 * Represents a task data item for holding time values.
 */
public class TimeDataItem extends SimpleTaskDataItem
{	
	@Override
	public String getTypeName() {
		return "time";
	}
	
	private LocalTime _value;
	
	public LocalTime getValue() 
	{
		return _value;
	}

	/**
	 * Sets the current time value of the data item
	 * @param value The new time value
	 */
	public void setValue(LocalTime value) 
	{
		_value = value;
	}
	
	@Override
	public String getValueString()
	{
		// A null value is saved as an empty string, and setValueString turns an empty string back
		// into null.
		if (_value == null)
		{
			return "";
		}
		
		// 24-hour clock with seconds, e.g. 14:05:09. setValueString parses the same pattern, so
		// the two must change together.
		return DateTimeFormat.forPattern("HH:mm:ss").print(_value);
	}
	
	@Override
	public void setValueString(String value)
	{
		if (StringUtility.isNullOrEmpty(value))
		{
			_value = null;
		}
		else
		{
			_value = LocalTime.parse(value, DateTimeFormat.forPattern("HH:mm:ss")); 
		}
	}
	
	/**
	 * Creates and initializes a new instance of the <see cref="TimeDataItem"/> class with the specified name.
	 * @param name The name of the data item.
	 */
	public TimeDataItem(String name)
	{
		super(name);
	}
	
	public TimeDataItem() 
	{
		
	}
	
}
