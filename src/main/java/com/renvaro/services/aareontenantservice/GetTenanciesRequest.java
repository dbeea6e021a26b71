/*
 * Builds the parameterless request for the tenancies call. It carries only the operation name and
 * the action header, and reports zero properties, so the serializer writes no child values.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTenanciesRequest extends WcfRequestBase
{
	private static final String Action = "GetTenancies";

	private static final int _count = 0;

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/GetTenancies";

	public GetTenanciesRequest()
	{
		super(Action);
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		default:
			// No slot exists, so any index throws.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount()
	{
		return _count;
	}

	/**
	 * Empty because, with a count of zero, no index is valid to describe.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
	}

	@Override
	public String getSoapAction()
	{
		return SoapAction;
	}

	@Override
	public void setProperty(int index, Object value)
	{
	}
}
