/*
 * Serializer settings for Complaint lists, returning the collection's name, namespace and class
 * plus the item name, namespace and class.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class ComplaintCollectionSerializer extends WcfSoapObjectCollectionSerializer<Complaint>
{
	/**
	 * Defaults to "ArrayOfComplaint" in the tempuri namespace, which is not the data-contract
	 * namespace that getItemNamespace returns for items.
	 */
	public ComplaintCollectionSerializer()
	{
		_collectionName = ComplaintCollection.MappingName;
		_collectionNamespace = "http://tempuri.org/";
	}

	/**
	 * Stores both arguments as given; the parameter order is namespace first, then name.
	 */
	public ComplaintCollectionSerializer(java.lang.String collectionNamespace, java.lang.String collectionName)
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

	public Class<? extends WcfSoapObjectCollection<Complaint>> getCollectionType()
	{
		return ComplaintCollection.class;
	}

	public java.lang.String getItemName()
	{
		return Complaint.MappingName;
	}

	public java.lang.String getItemNamespace()
	{
		return AareonTenantServiceClient.Namespace;
	}

	public Class<Complaint> getItemType()
	{
		return Complaint.class;
	}

	private final String _collectionNamespace;
	private final String _collectionName;
}
