/*
 * Holds one tenant search hit with three indexed properties: date of birth at 0, name at 1 and
 * tenant ID at 2. The switch statements in getProperty, setProperty and getPropertyInfo share
 * these indexes. The date of birth is kept as a DateTime, written out with toString and read back
 * by parsing the text.
 */
package com.renvaro.services.aareontenantservice;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Represents a tenant found by a tenant search.
 */
public class TenantSearchResult extends WcfSoapObject
{
	public static final String MappingName = "TenantSearchResult";
	private static final String _dateOfBirthPropertyName = "DateOfBirth";
	private static final String _namePropertyName = "Name";
	private static final String _tenantIDPropertyName = "TenantID";
	private static final int _dateOfBirthIndex = 0;
	private static final int _nameIndex = 1;
	private static final int _tenantIDIndex = 2;
	/**
	 * Indexes 0 to 2 give three properties, the same number of cases that each switch handles.
	 */
	private static final int _count = 3;
	
	private DateTime _dateOfBirth;
	private String _name;
	private String _tenantID;

	public TenantSearchResult()
	{
		super(MappingName);
	}

	public DateTime getDateOfBirth()
	{
		return _dateOfBirth;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * For example, index 1 returns the name. Any index outside 0 to 2 reaches the throw after the
	 * switch.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
			case _dateOfBirthIndex:
				// Needs _dateOfBirth to be set, because toString is called on it.
				return _dateOfBirth.toString();
			case _nameIndex:
				return _name;
			case _tenantIDIndex:
				return _tenantID;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Describes all three properties as strings, the date of birth included, since it is exchanged
	 * in text form. info.namespace is not set here.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
			case _dateOfBirthIndex:
				info.name = _dateOfBirthPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _nameIndex:
				info.name = _namePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _tenantIDIndex:
				info.name = _tenantIDPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public String getTenantID()
	{
		return _tenantID;
	}

	public void setDateOfBirth(DateTime value)
	{
		_dateOfBirth = value;
	}

	public void setName(String value)
	{
		_name = value;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
			case _dateOfBirthIndex:
				// Reads the text form back. The value must be a String, and the parsing rules are
				// those of DateTime.parse.
				_dateOfBirth = DateTime.parse((String)value);
				break;
			case _nameIndex:
				_name = (String)value;
				break;
			case _tenantIDIndex:
				_tenantID = (String)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public void setTenantID(String value)
	{
		_tenantID = value;
	}
}
