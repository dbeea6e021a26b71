/*
 * Builds the two-parameter request for a property's repair history. The property ID sits at index
 * 0 and the rent account number at index 1. ksoap2 walks the slots in that order, so each value is
 * written under its parameter name. The constructor sets both values, and setProperty can replace
 * either one by index.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetRepairHistoryRequest extends WcfRequestBase
{
	private static final String Action = "GetRepairHistory";

	private static final int _propertyIDIndex = 0;

	private static final int _rentAccNoIndex = 1;

	/**
	 * Covers slots 0 and 1. Raising this without adding cases makes every callback throw for the
	 * new index.
	 */
	private static final int _count = 2;

	private static final String PropertyIDParameterName = "propertyID";

	private static final String RentAccNoParameterName = "rentAccNo";

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetRepairHistory";

	private String _propertyID;

	private String _rentAccNo;

	/**
	 * For example, new GetRepairHistoryRequest("P1", "R9") makes getProperty(0) return "P1" and
	 * getProperty(1) return "R9".
	 */
	public GetRepairHistoryRequest(String propertyID, String rentAccNo)
	{
		super(Action);
		_propertyID = propertyID;
		_rentAccNo = rentAccNo;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _propertyIDIndex:
			return _propertyID;
		case _rentAccNoIndex:
			return _rentAccNo;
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
		// Both parameters are declared as strings, matching the String fields they are read from.
		case _rentAccNoIndex:
			info.name = RentAccNoParameterName;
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
			_propertyID = value != null ? value.toString() : null;
			break;
		case _rentAccNoIndex:
			// Same conversion as the property ID: toString for values, null kept as null.
			_rentAccNo = value != null ? value.toString() : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
