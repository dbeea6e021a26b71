/*
 * Models a tenant's availability as seven boolean flags: AM, PM and the weekdays Monday to Friday.
 * Each flag has a fixed index from 0 to 6, assigned in alphabetical order of the property name
 * rather than in day order, so Friday is 1 and Wednesday is 6. The three switch statements over
 * those indexes must stay in step. getProperty boxes a flag as a Boolean, setProperty unboxes the
 * incoming value, and getPropertyInfo describes each index as a boolean with its element name and
 * the tenant data-contract namespace.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class TenantAvailability extends WcfSoapObject
{
	public static final String MappingName = "TenantAvailability";
	private static final String _isAvailableAMPropertyName = "IsAvailableAM";
	private static final String _isAvailableFridayPropertyName = "IsAvailableFriday";
	private static final String _isAvailableMondayPropertyName = "IsAvailableMonday";
	private static final String _isAvailablePMPropertyName = "IsAvailablePM";
	private static final String _isAvailableThursdayPropertyName = "IsAvailableThursday";
	private static final String _isAvailableTuesdayPropertyName = "IsAvailableTuesday";
	private static final String _isAvailableWednesdayPropertyName = "IsAvailableWednesday";
	private static final int _isAvailableAMIndex = 0;
	private static final int _isAvailableFridayIndex = 1;
	private static final int _isAvailableMondayIndex = 2;
	private static final int _isAvailablePMIndex = 3;
	private static final int _isAvailableThursdayIndex = 4;
	private static final int _isAvailableTuesdayIndex = 5;
	private static final int _isAvailableWednesdayIndex = 6;
	/**
	 * The seven flags take indexes 0 to 6. Adding a flag means adding a new index, raising this
	 * count and adding a case to all three switches.
	 */
	private static final int _count = 7;

	/**
	 * Each flag is a primitive, so it reads as false until it is set.
	 */
	private boolean _isAvailableAM;
	private boolean _isAvailableFriday;
	private boolean _isAvailableMonday;
	private boolean _isAvailablePM;
	private boolean _isAvailableThursday;
	private boolean _isAvailableTuesday;
	private boolean _isAvailableWednesday;

	public TenantAvailability()
	{
		super(MappingName);
	}

	/**
	 * Returns the chosen flag boxed as a Boolean. For example, index 3 returns the PM flag. An
	 * index outside 0 to 6 skips every case and reaches the throw after the switch.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
			case _isAvailableAMIndex:
				return _isAvailableAM;
			case _isAvailableFridayIndex:
				return _isAvailableFriday;
			case _isAvailableMondayIndex:
				return _isAvailableMonday;
			case _isAvailablePMIndex:
				return _isAvailablePM;
			case _isAvailableThursdayIndex:
				return _isAvailableThursday;
			case _isAvailableTuesdayIndex:
				return _isAvailableTuesday;
			case _isAvailableWednesdayIndex:
				return _isAvailableWednesday;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Every case sets info.namespace as well as name and type, so each flag element is qualified
	 * with the same tenant data-contract namespace string. For example, index 4 yields the name
	 * IsAvailableThursday with a boolean type. An index outside 0 to 6 throws.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
			case _isAvailableAMIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableAMPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailableFridayIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableFridayPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailableMondayIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableMondayPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailablePMIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailablePMPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailableThursdayIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableThursdayPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailableTuesdayIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableTuesdayPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			case _isAvailableWednesdayIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _isAvailableWednesdayPropertyName;
				info.type = PropertyInfo.BOOLEAN_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * The getters use the is-prefix form for booleans, while the setters keep the full property
	 * name, as in setIsAvailableAM. Both read or write the same fields that the indexed methods
	 * use.
	 */
	public boolean isAvailableAM()
	{
		return _isAvailableAM;
	}

	public boolean isAvailableFriday()
	{
		return _isAvailableFriday;
	}

	public boolean isAvailableMonday()
	{
		return _isAvailableMonday;
	}

	public boolean isAvailablePM()
	{
		return _isAvailablePM;
	}

	public boolean isAvailableThursday()
	{
		return _isAvailableThursday;
	}

	public boolean isAvailableTuesday()
	{
		return _isAvailableTuesday;
	}

	public boolean isAvailableWednesday()
	{
		return _isAvailableWednesday;
	}

	public void setIsAvailableAM(boolean value)
	{
		_isAvailableAM = value;
	}

	public void setIsAvailableFriday(boolean value)
	{
		_isAvailableFriday = value;
	}

	public void setIsAvailableMonday(boolean value)
	{
		_isAvailableMonday = value;
	}

	public void setIsAvailablePM(boolean value)
	{
		_isAvailablePM = value;
	}

	public void setIsAvailableThursday(boolean value)
	{
		_isAvailableThursday = value;
	}

	public void setIsAvailableTuesday(boolean value)
	{
		_isAvailableTuesday = value;
	}

	public void setIsAvailableWednesday(boolean value)
	{
		_isAvailableWednesday = value;
	}

	/**
	 * Each value is cast to Boolean and unboxed into a primitive field. A null value therefore
	 * throws NullPointerException, and a String such as "true" throws ClassCastException, so
	 * callers must pass Boolean objects. For example, setProperty(3, Boolean.TRUE) sets the PM
	 * flag, and isAvailablePM then returns true.
	 */
	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
			case _isAvailableAMIndex:
				_isAvailableAM = (Boolean)value;
				break;
			case _isAvailableFridayIndex:
				_isAvailableFriday = (Boolean)value;
				break;
			case _isAvailableMondayIndex:
				_isAvailableMonday = (Boolean)value;
				break;
			case _isAvailablePMIndex:
				_isAvailablePM = (Boolean)value;
				break;
			case _isAvailableThursdayIndex:
				_isAvailableThursday = (Boolean)value;
				break;
			case _isAvailableTuesdayIndex:
				_isAvailableTuesday = (Boolean)value;
				break;
			case _isAvailableWednesdayIndex:
				_isAvailableWednesday = (Boolean)value;
				break;
			// Reached for any index outside 0 to 6, which matches the range getPropertyCount
			// reports.
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
