/*
 * Gives WcfSoapObjectCollectionSerializer what it needs to read and write a PermissionCollection.
 * The collection's element name and namespace are fixed at construction, and the item name,
 * namespace and class are the same as Permission's. The no-argument constructor names the
 * collection "ArrayOfPermission" in the namespace the response mappings use, not in the
 * data-contract namespace used for the items.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

/** Provides the ability to serialize/deserialize instances of PermissionCollection. */
public class PermissionCollectionSerializer extends WcfSoapObjectCollectionSerializer<Permission> {
	public PermissionCollectionSerializer(String collectionNamespace, String collectionName) {
		_collectionNamespace = collectionNamespace;
		_collectionName = collectionName;
	}
	
	public PermissionCollectionSerializer() {
		this("http://tempuri.org/", PermissionCollection.MappingName);
	}
	
	public String getCollectionName() {
		return _collectionName;
	}
	
	public String getCollectionNamespace() {
		return _collectionNamespace;
	}
	
	public Class<? extends WcfSoapObjectCollection<Permission>> getCollectionType() {
		return PermissionCollection.class;
	}
	
	public String getItemName() {
		return Permission.MappingName;
	}
	
	public String getItemNamespace() {
		return "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	}
	
	public Class<Permission> getItemType() {
		return Permission.class;
	}
	private final String _collectionName;
	private final String _collectionNamespace;
}
