/*
 * Holds the reply to the tenancies call as a list of Tenancy. addMapping must run on the envelope
 * before parsing: it binds the reply element to this class and the result element to
 * TenancyCollection, which is decoded by the shared serializer. setProperty receives the decoded
 * list. getTenancies hands it out and substitutes an empty list when none is present, so callers
 * need no null check.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetTenanciesResponse extends WcfResponseBase
{
	private static final String MappingName = "GetTenanciesResponse";

	private static final int _count = 1;

	private static final String GetTenanciesResultPropertyName = "GetTenanciesResult";

	/**
	 * Built once at class load and reused by every envelope that receives this mapping.
	 */
	private static final TenancyCollectionSerializer _serializer = new TenancyCollectionSerializer("http://tempuri.org/",
			GetTenanciesResultPropertyName);

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, GetTenanciesResponse.class);
		envelope.addMapping("http://tempuri.org/", GetTenanciesResultPropertyName, TenancyCollection.class, _serializer);
	}

	private List<Tenancy> _tenancies;

	public GetTenanciesResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
		// The index is not checked; every slot maps to the single result list, which may be null
		// before any value is set.
		return _tenancies;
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
		default:
			info.name = GetTenanciesResultPropertyName;
			info.type = TenancyCollection.class;
			break;
		}
	}

	public List<Tenancy> getTenancies()
	{
		if (_tenancies == null)
		{
			_tenancies = new ArrayList<Tenancy>();
		}
		return _tenancies;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		if (value == null)
		{
			// A null value is stored as an empty list, so callers never see null.
			_tenancies = new ArrayList<Tenancy>();
		}
		else
		{
			// Unchecked cast: a non-List value throws ClassCastException, and the element types
			// are only checked when the list is read.
			_tenancies = (List<Tenancy>) value;
		}
	}
}
