/*
 * Complaint data object with five string fields (details, location, reference, status and type),
 * read and written through named accessors or by index in the shape of ksoap2's KvmSerializable
 * methods. Indexes 0 to 4 follow that order, and each switch uses the same constants, so
 * getPropertyCount's value of 5 matches the cases. "Complaint" is also the item name given by
 * ComplaintCollection and its serializer.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;

import org.ksoap2.serialization.PropertyInfo;

public class Complaint extends WcfSoapObject
{
	public Complaint()
	{
		super(MappingName);
	}

	public java.lang.String getDetails()
	{
		return _details;
	}

	public java.lang.String getLocation()
	{
		return _location;
	}

	/**
	 * Index 2 returns the reference, for example; indexes outside 0 to 4 throw instead of
	 * returning null.
	 */
	public Object getProperty(int propertyIndex)
	{
		switch (propertyIndex)
		{
			case _detailsIndex:
				return _details;
			case _locationIndex:
				return _location;
			case _referenceIndex:
				return _reference;
			case _statusIndex:
				return _status;
			case _typeIndex:
				return _type;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Every field is reported as a string under its capitalised element name, such as "Status" for
	 * index 3.
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, java.util.Hashtable properties, PropertyInfo propertyInfo)
	{
		switch (propertyIndex)
		{
			case _detailsIndex:
				propertyInfo.name = _detailsPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _locationIndex:
				propertyInfo.name = _locationPropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _referenceIndex:
				propertyInfo.name = _referencePropertyName;
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				break;
			case _statusIndex:
				propertyInfo.name = _statusPropertyName;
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

	public java.lang.String getReference()
	{
		return _reference;
	}

	public java.lang.String getStatus()
	{
		return _status;
	}

	public java.lang.String getType()
	{
		return _type;
	}

	public void setDetails(java.lang.String details)
	{
		_details = details;
	}

	public void setLocation(java.lang.String location)
	{
		_location = location;
	}

	/**
	 * Casts rather than converting, so a non-string value throws ClassCastException and null
	 * clears the field; the request classes use toString instead.
	 */
	public void setProperty(int propertyIndex, Object value)
	{
		switch (propertyIndex)
		{
			case _detailsIndex:
				_details = (java.lang.String)value;
				break;
			case _locationIndex:
				_location = (java.lang.String)value;
				break;
			case _referenceIndex:
				_reference = (java.lang.String)value;
				break;
			case _statusIndex:
				_status = (java.lang.String)value;
				break;
			case _typeIndex:
				_type = (java.lang.String)value;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	public void setReference(java.lang.String reference)
	{
		_reference = reference;
	}

	public void setStatus(java.lang.String status)
	{
		_status = status;
	}

	public void setType(java.lang.String type)
	{
		_type = type;
	}

	public static final String MappingName = "Complaint";

	private java.lang.String _details;
	private java.lang.String _location;
	private java.lang.String _reference;
	private java.lang.String _status;
	private java.lang.String _type;

	/**
	 * Adding a field means raising this count and adding the new index to all three switches.
	 */
	private static final int _count = 5;
	private static final int _detailsIndex = 0;
	private static final String _detailsPropertyName = "Details";
	private static final int _locationIndex = 1;
	private static final String _locationPropertyName = "Location";
	private static final int _referenceIndex = 2;
	private static final String _referencePropertyName = "Reference";
	private static final int _statusIndex = 3;
	private static final String _statusPropertyName = "Status";
	private static final int _typeIndex = 4;
	private static final String _typePropertyName = "Type";
}
