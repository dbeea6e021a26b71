/*
 * Supplies the base serializer with the names, namespaces and classes for a list of Tenancy items.
 * The collection name and namespace come from the constructor, with a default pair. The item name,
 * namespace and class are fixed and match those returned by TenancyCollection.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TenancyCollectionSerializer extends WcfSoapObjectCollectionSerializer<Tenancy>
{
	private final String _collectionNamespace;
	private final String _collectionName;

	/**
	 * The default pair uses the ArrayOfTenancy collection name with a fixed namespace string that
	 * differs from the namespace used for the items.
	 */
	public TenancyCollectionSerializer()
	{
		_collectionNamespace = "http://tempuri.org/";
		_collectionName = "ArrayOfTenancy";
	}

	public TenancyCollectionSerializer(String collectionNamespace, String collectionName)
	{
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
	}

	@Override
	public String getCollectionName()
	{
		return _collectionName;
	}

	@Override
	public String getCollectionNamespace()
	{
		return _collectionNamespace;
	}

	@Override
	public Class<? extends WcfSoapObjectCollection<Tenancy>> getCollectionType()
	{
		// Names TenancyCollection as the concrete list type for this serializer.
		return TenancyCollection.class;
	}

	@Override
	public String getItemName()
	{
		return "Tenancy";
	}

	@Override
	public String getItemNamespace()
	{
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	}

	@Override
	public Class<Tenancy> getItemType()
	{
		return Tenancy.class;
	}
}
