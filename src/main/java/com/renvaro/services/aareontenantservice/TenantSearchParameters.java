/*
 * Holds four text fields, each at a fixed index from 0 to 3: account number, house number,
 * postcode and surname. Callers fill them through the setters, and getProperty and getPropertyInfo
 * expose them by index for SOAP serialization, with setProperty as the indexed write path. Every
 * field is a String, so no conversion happens in either direction.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Represents a set of criteria used to search for tenants.
 */
public class TenantSearchParameters extends WcfSoapObject
{
	/**
	 * Private, unlike the MappingName of the other types here, so outside code cannot refer to
	 * this value.
	 */
	private static final String MappingName = "TenantSearchParameters"; 
	private static final String _accountNumberPropertyName = "AccountNumber";
	private static final String _houseNumberPropertyName = "HouseNumber";
	private static final String _postcodePropertyName = "Postcode";
	private static final String _surnamePropertyName = "Surname";
	private static final int _accountNumberIndex = 0;
	private static final int _houseNumberIndex = 1;
	private static final int _postcodeIndex = 2;
	private static final int _surnameIndex = 3;
	/**
	 * Four String fields occupy indexes 0 to 3.
	 */
	private static final int _count = 4;

	/**
	 * Unset fields stay null, and getProperty returns that null as it is.
	 */
	private String _accountNumber;
	private String _houseNumber;
	private String _postcode;
	private String _surname;

	public TenantSearchParameters()
	{
		super(MappingName);
	}

	public String getAccountNumber()
	{
		return _accountNumber;
	}

	public String getHouseNumber()
	{
		return _houseNumber;
	}

	public String getPostcode()
	{
		return _postcode;
	}

	/**
	 * Returns the String at the index. For example, index 2 gives the postcode. Any other index
	 * falls out of the switch and throws.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
			case _accountNumberIndex:
				return _accountNumber;
			case _houseNumberIndex:
				return _houseNumber;
			case _postcodeIndex:
				return _postcode;
			case _surnameIndex:
				return _surname;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Each case sets the tenant data-contract namespace string along with the name and the String
	 * type, so every element is qualified the same way.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
			case _accountNumberIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _accountNumberPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _houseNumberIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _houseNumberPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _postcodeIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _postcodePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _surnameIndex:
				info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
				info.name = _surnamePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public String getSurname()
	{
		return _surname;
	}

	public void setAccountNumber(String value)
	{
		_accountNumber = value;
	}

	public void setHouseNumber(String value)
	{
		_houseNumber = value;
	}

	public void setPostcode(String value)
	{
		_postcode = value;
	}

	/**
	 * Each value is cast to String. A null value passes the cast and is stored as null, while a
	 * non-String value throws ClassCastException.
	 */
	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
			case _accountNumberIndex:
				_accountNumber = (String)value;
				break;
			case _houseNumberIndex:
				_houseNumber = (String)value;
				break;
			case _postcodeIndex:
				_postcode = (String)value;
				break;
			case _surnameIndex:
				_surname = (String)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public void setSurname(String value)
	{
		_surname = value;
	}
}
