/*
 * Receives the tenant-lookup reply as a list of TenantSearchResult. addMapping binds the reply
 * element to this class, and the result element to TenantSearchResultCollection with a shared
 * serializer keyed to that element name. It must run on the envelope before parsing. setProperty
 * stores the decoded list, and getTenantSearchResults returns it, or a new empty list if nothing
 * was set.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class LookupTenantsAtPropertyResponse extends WcfResponseBase
{
	private static final String MappingName = "LookupTenantsAtPropertyResponse";

	private static final int _count = 1;

	private static final String LookupTenantsAtPropertyResultPropertyName = "LookupTenantsAtPropertyResult";

	/**
	 * Static, so every envelope given this mapping reuses the same serializer for the result
	 * element.
	 */
	private static final TenantSearchResultCollectionSerializer _serializer = new TenantSearchResultCollectionSerializer(
			"http://tempuri.org/", LookupTenantsAtPropertyResultPropertyName);

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, LookupTenantsAtPropertyResponse.class);
		envelope.addMapping("http://tempuri.org/", LookupTenantsAtPropertyResultPropertyName, TenantSearchResultCollection.class, _serializer);
	}

	private List<TenantSearchResult> _tenantSearchResults;

	public LookupTenantsAtPropertyResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
		// Every index maps to the single result list, which is null here until a value is set or
		// getTenantSearchResults has run.
		return _tenantSearchResults;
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
			info.name = LookupTenantsAtPropertyResultPropertyName;
			info.type = TenantSearchResultCollection.class;
			break;
		}
	}

	/**
	 * Creates the list on first access, so callers always get a list, even when read before any
	 * reply.
	 */
	public List<TenantSearchResult> getTenantSearchResults()
	{
		if (_tenantSearchResults == null)
		{
			_tenantSearchResults = new ArrayList<TenantSearchResult>();
		}
		return _tenantSearchResults;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object value)
	{
		if (value == null)
		{
			// A null value becomes an empty list, so a lookup with no matches reads the same as an
			// empty result.
			_tenantSearchResults = new ArrayList<TenantSearchResult>();
		}
		else
		{
			// Unchecked cast: a non-List value throws ClassCastException here, while wrong element
			// types only fail when an element is read.
			_tenantSearchResults = (List<TenantSearchResult>) value;
		}
	}
}
