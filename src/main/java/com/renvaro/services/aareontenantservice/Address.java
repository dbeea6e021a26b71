/*
 * Address data object for the tenant service, holding eight string fields that are read and
 * written through named getters and setters or by index. The index accessors getProperty,
 * setProperty and getPropertyInfo follow the shape of ksoap2's KvmSerializable methods. Indexes 0
 * to 7 map, in order, to Line1 to Line5, Postcode, TelephoneNo and Type, and the same constants
 * drive each switch, so the three accessors and getPropertyCount stay aligned. Its mapping name
 * "Address" is also what AddressCollection and its serializer report as the item name.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import org.ksoap2.serialization.PropertyInfo;

public class Address extends WcfSoapObject
{
	public Address()
	{
		super(MappingName);
	}

	public java.lang.String getLine1()
	{
		return _line1;
	}

	public java.lang.String getLine2()
	{
		return _line2;
	}

	public java.lang.String getLine3()
	{
		return _line3;
	}

	public java.lang.String getLine4()
	{
		return _line4;
	}

	public java.lang.String getLine5()
	{
		return _line5;
	}

	public java.lang.String getPostcode()
	{
		return _postcode;
	}

	/**
	 * Returns the field for an index, for example 5 gives the postcode; anything outside 0 to 7
	 * throws IndexOutOfBoundsException rather than returning null.
	 */
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case _line1Index:
				return _line1;
			case _line2Index:
				return _line2;
			case _line3Index:
				return _line3;
			case _line4Index:
				return _line4;
			case _line5Index:
				return _line5;
			case _postcodeIndex:
				return _postcode;
			case _telephoneNoIndex:
				return _telephoneNo;
			case _typeIndex:
				return _type;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Always 8, matching indexes 0 to 7. A new field needs this count raised, a new index constant
	 * and a case in all three switches, or index-based access will miss it or reach the default
	 * throw.
	 */
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Fills the caller's PropertyInfo with the element name and string type for an index, such as
	 * "Line1" for index 0; every field is declared as a string.
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo propertyInfo)
	{
		switch (propertyIndex)
		{
			case _line1Index:
				propertyInfo.name = _line1PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _line2Index:
				propertyInfo.name = _line2PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _line3Index:
				propertyInfo.name = _line3PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _line4Index:
				propertyInfo.name = _line4PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _line5Index:
				propertyInfo.name = _line5PropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _postcodeIndex:
				propertyInfo.name = _postcodePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _telephoneNoIndex:
				propertyInfo.name = _telephoneNoPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _typeIndex:
				propertyInfo.name = _typePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public java.lang.String getTelephoneNo()
	{
		return _telephoneNo;
	}

	public java.lang.String getType()
	{
		return _type;
	}

	public void setLine1(java.lang.String line1)
	{
		_line1 = line1;
	}

	public void setLine2(java.lang.String line2)
	{
		_line2 = line2;
	}

	public void setLine3(java.lang.String line3)
	{
		_line3 = line3;
	}

	public void setLine4(java.lang.String line4)
	{
		_line4 = line4;
	}

	public void setLine5(java.lang.String line5)
	{
		_line5 = line5;
	}

	public void setPostcode(java.lang.String postcode)
	{
		_postcode = postcode;
	}

	/**
	 * Unlike the request classes, which call toString, this casts the value, so a non-string value
	 * throws ClassCastException while null simply clears the field.
	 */
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
			case _line1Index:
				_line1 = (java.lang.String)value;
				break;
			case _line2Index:
				_line2 = (java.lang.String)value;
				break;
			case _line3Index:
				_line3 = (java.lang.String)value;
				break;
			case _line4Index:
				_line4 = (java.lang.String)value;
				break;
			case _line5Index:
				_line5 = (java.lang.String)value;
				break;
			case _postcodeIndex:
				_postcode = (java.lang.String)value;
				break;
			case _telephoneNoIndex:
				_telephoneNo = (java.lang.String)value;
				break;
			case _typeIndex:
				_type = (java.lang.String)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public void setTelephoneNo(java.lang.String telephoneNo)
	{
		_telephoneNo = telephoneNo;
	}

	public void setType(java.lang.String type)
	{
		_type = type;
	}

	public static final String MappingName = "Address";

	private java.lang.String _line1;
	private java.lang.String _line2;
	private java.lang.String _line3;
	private java.lang.String _line4;
	private java.lang.String _line5;
	private java.lang.String _postcode;
	private java.lang.String _telephoneNo;
	private java.lang.String _type;

	/**
	 * Indexes run from 0 to 7 with no gaps, so every value below _count reaches a case in each
	 * switch.
	 */
	private static final int _count = 8;
	private static final int _line1Index = 0;
	private static final String _line1PropertyName = "Line1";
	private static final int _line2Index = 1;
	private static final String _line2PropertyName = "Line2";
	private static final int _line3Index = 2;
	private static final String _line3PropertyName = "Line3";
	private static final int _line4Index = 3;
	private static final String _line4PropertyName = "Line4";
	private static final int _line5Index = 4;
	private static final String _line5PropertyName = "Line5";
	private static final int _postcodeIndex = 5;
	private static final String _postcodePropertyName = "Postcode";
	private static final int _telephoneNoIndex = 6;
	private static final String _telephoneNoPropertyName = "TelephoneNo";
	private static final int _typeIndex = 7;
	private static final String _typePropertyName = "Type";
}
