/*
 * Serializer settings for Address lists: it reports the collection's name, namespace and type
 * alongside the item name, namespace and class, with the collection and item namespaces held
 * separately.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class AddressCollectionSerializer extends WcfSoapObjectCollectionSerializer<Address>
{
	/**
	 * The defaults pair the "ArrayOfAddress" name with the tempuri namespace, which differs from
	 * the data-contract namespace returned for items.
	 */
	public AddressCollectionSerializer()
	{
		_collectionName = AddressCollection.MappingName;
		_collectionNamespace = "http://tempuri.org/";
	}

	/**
	 * Both values are stored as given, so a null here is returned unchanged by the getters.
	 */
	public AddressCollectionSerializer(java.lang.String collectionNamespace, java.lang.String collectionName)
	{
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
	}

	public java.lang.String getCollectionName()
	{
		return _collectionName;
	}

	public java.lang.String getCollectionNamespace()
	{
		return _collectionNamespace;
	}

	public Class<? extends WcfSoapObjectCollection<Address>> getCollectionType()
	{
		return AddressCollection.class;
	}

	public java.lang.String getItemName()
	{
		return Address.MappingName;
	}

	public java.lang.String getItemNamespace()
	{
		return AareonTenantServiceClient.Namespace;
	}

	public Class<Address> getItemType()
	{
		return Address.class;
	}

	private final String _collectionNamespace;
	private final String _collectionName;
}
