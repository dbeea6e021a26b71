/*
 * Models a tenant's details as a SOAP object with eight indexed properties: a collection of
 * addresses, date of birth, email address, name, three phone numbers and a tenant ID. getProperty,
 * setProperty and getPropertyInfo share the index constants 0 to 7 and must agree on each one. The
 * date of birth travels as text, formatted with DateTime.toString on the way out and parsed on the
 * way in. The addresses are declared to the serializer as an AddressCollection, while the field
 * itself is typed as a plain Collection of Address.
 */
package com.renvaro.services.aareontenantservice;

import org.joda.time.DateTime;

import com.renvaro.services.WcfSoapObject;

import java.util.Collection;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class TenantDetails extends WcfSoapObject
{
	public static final String MappingName = "TenantDetails";
	private static final String _addressesPropertyName = "Addresses";
	private static final String _dateOfBirthPropertyName = "DateOfBirth";
	private static final String _emailAddressPropertyName = "EmailAddress";
	private static final String _namePropertyName = "Name";
	private static final String _phoneNumber1PropertyName = "PhoneNumber1";
	private static final String _phoneNumber2PropertyName = "PhoneNumber2";
	private static final String _phoneNumber3PropertyName = "PhoneNumber3";
	private static final String _tenantIDPropertyName = "TenantID";
	private static final int _addressesIndex = 0;
	private static final int _dateOfBirthIndex = 1;
	private static final int _emailAddressIndex = 2;
	private static final int _nameIndex = 3;
	private static final int _phoneNumber1Index = 4;
	private static final int _phoneNumber2Index = 5;
	private static final int _phoneNumber3Index = 6;
	private static final int _tenantIDIndex = 7;
	/**
	 * Matches indexes 0 to 7. Changing the property list means updating this count and all three
	 * switches together.
	 */
	private static final int _count = 8;

	/**
	 * Typed as the general Collection interface. The field holds whatever object the setter or
	 * setProperty passes in.
	 */
	private Collection<Address> _addresses;
	private DateTime _dateOfBirth;
	private String _emailAddress;
	private String _name;
	private String _phoneNumber1;
	private String _phoneNumber2;
	private String _phoneNumber3;
	private String _tenantID;
	
	public TenantDetails()
	{
		super(MappingName);
	}

	public Collection<Address> getAddresses()
	{
		return _addresses;
	}

	public DateTime getDateOfBirth()
	{
		return _dateOfBirth;
	}

	public String getEmailAddress()
	{
		return _emailAddress;
	}

	public String getName()
	{
		return _name;
	}

	public String getPhoneNumber1()
	{
		return _phoneNumber1;
	}

	public String getPhoneNumber2()
	{
		return _phoneNumber2;
	}

	public String getPhoneNumber3()
	{
		return _phoneNumber3;
	}

	/**
	 * Returns the field stored at the index. For example, index 5 gives PhoneNumber2 and index 0
	 * gives the address collection object as stored. An index outside 0 to 7 falls through to the
	 * throw.
	 */
	@Override
	public Object getProperty(int index)
	{
		switch(index)
		{
			case _addressesIndex:
				return _addresses;
			case _dateOfBirthIndex:
				// Needs _dateOfBirth to be set, because toString is called on it.
				return _dateOfBirth.toString();
			case _emailAddressIndex:
				return _emailAddress;
			case _nameIndex:
				return _name;
			case _phoneNumber1Index:
				return _phoneNumber1;
			case _phoneNumber2Index:
				return _phoneNumber2;
			case _phoneNumber3Index:
				return _phoneNumber3;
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
	 * Sets only name and type, leaving info.namespace as passed in. The string properties all
	 * share PropertyInfo.STRING_CLASS.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch(index)
		{
			case _addressesIndex:
				info.name = _addressesPropertyName;
				// The addresses element is typed as the AddressCollection class, so it is
				// described as a list rather than as a single Address.
				info.type = AddressCollection.class;
				break;
			case _dateOfBirthIndex:
				info.name = _dateOfBirthPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _emailAddressIndex:
				info.name = _emailAddressPropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _nameIndex:
				info.name = _namePropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _phoneNumber1Index:
				info.name = _phoneNumber1PropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _phoneNumber2Index:
				info.name = _phoneNumber2PropertyName;
				info.type = PropertyInfo.STRING_CLASS;
				break;
			case _phoneNumber3Index:
				info.name = _phoneNumber3PropertyName;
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

	public void setAddresses(Collection<Address> value)
	{
		_addresses = value;
	}

	public void setDateOfBirth(DateTime value)
	{
		_dateOfBirth = value;
	}

	public void setEmailAddress(String value)
	{
		_emailAddress = value;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public void setPhoneNumber1(String value)
	{
		_phoneNumber1 = value;
	}

	public void setPhoneNumber2(String value)
	{
		_phoneNumber2 = value;
	}

	public void setPhoneNumber3(String value)
	{
		_phoneNumber3 = value;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch(index)
		{
		case _addressesIndex:
			// The generic cast is unchecked. Only the object's class is tested here, and the items
			// inside are taken as Address without being examined.
			_addresses = (Collection<Address>)value;
			break;
		case _dateOfBirthIndex:
			// Parses the text form produced by DateTime.toString in getProperty.
			_dateOfBirth = DateTime.parse((String)value);
			break;
		case _emailAddressIndex:
			_emailAddress = (String)value;
			break;
		case _nameIndex:
			_name = (String)value;
			break;
		case _phoneNumber1Index:
			_phoneNumber1 = (String)value;
			break;
		case _phoneNumber2Index:
			_phoneNumber2 = (String)value;
			break;
		case _phoneNumber3Index:
			_phoneNumber3 = (String)value;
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
