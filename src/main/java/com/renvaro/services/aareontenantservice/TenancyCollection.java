/*
 * Defines the typed list of Tenancy items, mapped by default under the name ArrayOfTenancy. Its
 * overrides give the base collection the element name, namespace string and class of each item.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TenancyCollection extends WcfSoapObjectCollection<Tenancy>
{
	public static final String MappingName = "ArrayOfTenancy";

	public TenancyCollection()
	{
		super(MappingName);
	}

	/**
	 * Lets the caller choose the collection's own namespace and name in place of the default
	 * mapping name.
	 */
	public TenancyCollection(String collectionNamespace, String collectionName)
	{
		super(collectionNamespace, collectionName);
	}

	@Override
	public String getItemName()
	{
		// Must match the Tenancy.MappingName value, since both name the same item element.
		return "Tenancy";
	}

	@Override
	public String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}

	@Override
	public Class<? extends WcfSoapObject> getItemType()
	{
		return Tenancy.class;
	}
}
