/*
 * Receives the tenant-details reply as a single TenantDetails object rather than a list.
 * addMapping registers three bindings before parsing: the reply element to this class, the result
 * element to TenantDetails with no custom serializer, and the Addresses element to
 * AddressCollection with its own serializer. The parser then stores the decoded details through
 * setProperty.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTenantDetailsResponse extends WcfResponseBase
{
	private static final String MappingName = "GetTenantDetailsResponse";

	private static final int _count = 1;

	private static final String GetTenantDetailsResultPropertyName = "GetTenantDetailsResult";

	public static void addMapping(WcfSoapEnvelope envelope)
	{
		envelope.addMapping("http://tempuri.org/", MappingName, GetTenantDetailsResponse.class);
		envelope.addMapping("http://tempuri.org/", GetTenantDetailsResultPropertyName, TenantDetails.class);
		// The key uses the outer namespace, while the serializer is given the data-contract
		// namespace and the same element name. Each addMapping call builds a new serializer.
		envelope
				.addMapping(
						"http://tempuri.org/",
						"Addresses",
						AddressCollection.class,
						new AddressCollectionSerializer(
								"http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant", "Addresses"));
	}

	private TenantDetails _tenantDetails;

	public GetTenantDetailsResponse()
	{
		super(MappingName);
	}

	@Override
	public Object getProperty(int index)
	{
		return _tenantDetails;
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
			info.name = GetTenantDetailsResultPropertyName;
			info.type = TenantDetails.class;
			break;
		}
	}

	/**
	 * Returns null until setProperty has stored a value, unlike the list replies, which fall back
	 * to an empty list.
	 */
	public TenantDetails getTenantDetails()
	{
		return _tenantDetails;
	}

	@Override
	public void setProperty(int index, Object value)
	{
		// A value of another type throws ClassCastException; null is stored as it is.
		_tenantDetails = (TenantDetails) value;
	}
}
