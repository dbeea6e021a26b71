/*
 * Defines the typed list of TenantSearchResult items, mapped by default under the name
 * ArrayOfTenantSearchResult. Its overrides give the base collection each item's element name,
 * namespace string and class.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TenantSearchResultCollection extends WcfSoapObjectCollection<TenantSearchResult>
{
	public static final String MappingName = "ArrayOfTenantSearchResult";

	public TenantSearchResultCollection()
	{
		super(MappingName);
	}

	/**
	 * Lets the caller choose the collection's namespace and name in place of the default mapping
	 * name.
	 */
	public TenantSearchResultCollection(String collectionNamespace, String collectionName)
	{
		super(collectionNamespace, collectionName);
	}

	@Override
	public String getItemName()
	{
		// Matches TenantSearchResult.MappingName, since both name the same item element.
		return "TenantSearchResult";
	}

	@Override
	public String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}

	@Override
	public Class<? extends WcfSoapObject> getItemType()
	{
		return TenantSearchResult.class;
	}
}
