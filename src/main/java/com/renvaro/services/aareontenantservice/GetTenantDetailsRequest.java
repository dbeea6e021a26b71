/*
 * Builds the parameterless request for the tenant-details call. Its only content is the operation
 * name passed to the base class and the action header from getSoapAction.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTenantDetailsRequest extends WcfRequestBase
{
	private static final String Action = "GetTenantDetails";

	/**
	 * Zero slots, so the serializer makes no property calls by index, and getProperty throws for
	 * any index.
	 */
	private static final int _count = 0;

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetTenantDetails";

	public GetTenantDetailsRequest()
	{
		super(Action);
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}

	/**
	 * Left empty: with no slots, there is nothing to set.
	 */
	@Override
	public void setProperty(int index, Object value)
	{
	}
}
