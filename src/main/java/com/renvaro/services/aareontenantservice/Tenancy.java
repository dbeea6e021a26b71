/*
 * Models a tenancy as a SOAP object with six properties at fixed indexes 0 to 5. The index
 * constants tie three switch statements together: getProperty and setProperty move values in and
 * out by index, and getPropertyInfo gives each index its element name and type, so all three must
 * agree. DateStarted crosses the wire as text: getProperty turns the DateTime into a string, and
 * setProperty parses a string back. The typed getters and setters read and write the same fields
 * directly, with no conversion.
 */
package com.renvaro.services.aareontenantservice;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class Tenancy extends WcfSoapObject
{
	public static final String MappingName = "Tenancy";
	private static final String _addressPropertyName = "Address";
	private static final String _balancePropertyName = "Balance";
	private static final String _dateStartedPropertyName = "DateStarted";
	private static final String _propertyIDPropertyName = "PropertyID";
	private static final String _rentAccountNoPropertyName = "RentAccountNo";
	private static final String _tenancyIDPropertyName = "TenancyID";
	private static final int _addressIndex = 0;
	private static final int _balanceIndex = 1;
	private static final int _dateStartedIndex = 2;
	private static final int _propertyIDIndex = 3;
	private static final int _rentAccountNoIndex = 4;
	private static final int _tenancyIDIndex = 5;
	/**
	 * Returned by getPropertyCount. It must equal the number of indexes the switches handle:
	 * indexes 0 to 5 give 6.
	 */
	private static final int _count = 6;

	private Address _address;
	/**
	 * A primitive float, so an unset balance reads as 0.0 rather than null.
	 */
	private float _balance;
	private DateTime _dateStarted;
	private String _propertyID;
	private String _rentAccountNo;
	private String _tenancyID;

	public Tenancy()
	{
		super(MappingName);
	}

	public Address getAddress()
	{
		return _address;
	}

	public float getBalance()
	{
		return _balance;
	}

	public DateTime getDateStarted()
	{
		return _dateStarted;
	}

	/**
	 * Returns the field stored at the index, with the float balance boxed to Float. Any index
	 * outside 0 to 5 matches no case, falls out of the switch and throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
			case _addressIndex:
				return _address;
			case _balanceIndex:
				return _balance;
			case _dateStartedIndex:
				// Needs _dateStarted to be set, because toString is called on it. The text
				// produced here is the form setProperty parses back.
				return _dateStarted.toString();
			case _propertyIDIndex:
				return _propertyID;
			case _rentAccountNoIndex:
				return _rentAccountNo;
			case _tenancyIDIndex:
				return _tenancyID;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	public String getPropertyID()
	{
		return _propertyID;
	}

	/**
	 * Fills in only name and type. info.namespace is left as the caller passed it, whereas
	 * TenantAvailability and TenantSearchParameters set it for each index.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
			case _addressIndex:
				info.name = _addressPropertyName;
				info.type = Address.class;
				break;
			case _balanceIndex:
				info.name = _balancePropertyName;
				// Declared as Float to match the boxed value from getProperty and the Float cast
				// in setProperty.
				info.type = Float.class;
				break;
			case _dateStartedIndex:
				info.name = _dateStartedPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _propertyIDIndex:
				info.name = _propertyIDPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _rentAccountNoIndex:
				info.name = _rentAccountNoPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _tenancyIDIndex:
				info.name = _tenancyIDPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public String getRentAccountNo()
	{
		return _rentAccountNo;
	}

	public String getTenancyID()
	{
		return _tenancyID;
	}

	public void setAddress(Address value)
	{
		_address = value;
	}

	public void setBalance(float value)
	{
		_balance = value;
	}

	public void setDateStarted(DateTime value)
	{
		_dateStarted = value;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
			case _addressIndex:
				_address = (Address) value;
				break;
			case _balanceIndex:
				// The incoming value must be a Float object. A Double or a String here fails the
				// cast, and null fails when it is unboxed into the primitive field.
				_balance = (Float)value;
				break;
			case _dateStartedIndex:
				// The value must be a String in a form DateTime.parse accepts, such as the output
				// of DateTime.toString in getProperty. For example, setProperty(2, text) followed
				// by getProperty(2) gives back a string for the same instant.
				_dateStarted = DateTime.parse((String)value);
				break;
			case _propertyIDIndex:
				_propertyID = (String)value;
				break;
			case _rentAccountNoIndex:
				_rentAccountNo = (String)value;
				break;
			case _tenancyIDIndex:
				_tenancyID = (String)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public void setPropertyID(String value)
	{
		_propertyID = value;
	}

	public void setRentAccountNo(String value)
	{
		_rentAccountNo = value;
	}

	public void setTenancyID(String value)
	{
		_tenancyID = value;
	}
}
