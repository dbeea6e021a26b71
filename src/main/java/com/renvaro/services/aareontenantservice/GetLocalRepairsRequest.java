/*
 * Builds the request that asks for the local repairs of one property, carrying the property ID as
 * its single string parameter. The value set in the constructor is read back by index through
 * getProperty and described by getPropertyInfo under the parameter name. getSoapAction gives the
 * matching action header.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetLocalRepairsRequest extends WcfRequestBase
{
	private static final String Action = "GetLocalRepairs";

	private static final int _propertyIDIndex = 0;

	/**
	 * Must equal the number of index cases below; ksoap2 asks for slots 0 to _count - 1, which
	 * here is only slot 0.
	 */
	private static final int _count = 1;

	private static final String PropertyIDParameterName = "propertyID";

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetLocalRepairs";

	private String _propertyID;

	public GetLocalRepairsRequest(String propertyID)
	{
		super(Action);
		_propertyID = propertyID;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _propertyIDIndex:
			return _propertyID;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
		case _propertyIDIndex:
			info.name = PropertyIDParameterName;
			info.type = PropertyInfo.STRING_CLASS;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
		case _propertyIDIndex:
			// Non-null values are kept via toString; null leaves the property ID unset.
			_propertyID = value != null ? value.toString() : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
