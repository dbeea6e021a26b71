/*
 * Builds the request for the rent transactions of one tenancy, with the tenancy ID as its single
 * string parameter at index 0. The serializer reads the name and type from getPropertyInfo, reads
 * the value from getProperty, and takes the action header from getSoapAction.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetRentTransactionsRequest extends WcfRequestBase
{
	private static final String Action = "GetRentTransactions";

	private static final int _tenancyIDIndex = 0;

	/**
	 * Only slot 0 exists; adding a parameter means raising this count and adding a case to each
	 * switch.
	 */
	private static final int _count = 1;

	private static final String TenancyIDParameterName = "tenancyID";

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetRentTransactions";

	private String _tenancyID;

	public GetRentTransactionsRequest(String tenancyID)
	{
		super(Action);
		_tenancyID = tenancyID;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		// Returns the stored ID unchanged, or null when none was given or a null was set.
		case _tenancyIDIndex:
			return _tenancyID;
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
		case _tenancyIDIndex:
			info.name = TenancyIDParameterName;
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
		case _tenancyIDIndex:
			// toString turns any non-null value into the ID text; null resets it.
			_tenancyID = value != null ? value.toString() : null;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
