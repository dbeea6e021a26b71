/*
 * Builds the request for a tenant lookup at a property, carrying one TenantSearchParameters object
 * at index 0. The constructor stores the object, and the serializer reads it back by index.
 * getPropertyInfo names the parameter, and getSoapAction gives the action header.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class LookupTenantsAtPropertyRequest extends WcfRequestBase
{
	private static final String Action = "LookupTenantsAtProperty";

	private static final int _searchParamsIndex = 0;

	private static final int _count = 1;

	private static final String SearchParamsParameterName = "searchParams";

	private static final String SoapAction = "http://tempuri.org/IAareonTenantService/LookupTenantsAtProperty";

	/**
	 * The caller's object is held by reference.
	 */
	private TenantSearchParameters _searchParams;

	public LookupTenantsAtPropertyRequest(TenantSearchParameters searchParams)
	{
		super(Action);
		_searchParams = searchParams;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
		case _searchParamsIndex:
			// Returns the stored object itself, so changes made to it after construction are what
			// gets serialized.
			return _searchParams;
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
		case _searchParamsIndex:
			info.name = SearchParamsParameterName;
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
		case _searchParamsIndex:
			// Casts the value directly, unlike the string requests, which call toString. Another
			// type throws ClassCastException, and null clears the parameters.
			_searchParams = (TenantSearchParameters) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
