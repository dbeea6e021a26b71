/*
 * Supplies the Guid-specific collection and item names, namespaces and types to the generic
 * primitive collection serializer base. The values are either copied once from an existing
 * GuidCollection or passed in directly, and they stay fixed because the fields are final.
 */
package com.renvaro.services;

public class GuidCollectionSerializer extends WcfSoapPrimitiveCollectionSerializer<Guid> {

	private final String _collectionNamespace;
	private final String _collectionName;
	private final String _itemNamespace;
	private final String _itemName;
	
	public GuidCollectionSerializer(GuidCollection instance) {
		_collectionNamespace = instance.getNamespace();
		_collectionName = instance.getMappingName();
		_itemNamespace = instance.getItemNamespace();
		_itemName = instance.getItemName();
	}
	
	public GuidCollectionSerializer(String collectionNamespace, String collectionName, String itemNamespace, String itemName) {
		_collectionNamespace = collectionNamespace;
		_itemNamespace = itemNamespace;
		_collectionName = collectionName;
		_itemName = itemName;
	}
	
	@Override
	public String getCollectionName() {
		return _collectionName;
	}

	@Override
	public String getCollectionNamespace() {
		return _collectionNamespace;
	}

	@Override
	public Class<? extends WcfSoapPrimitiveCollection<Guid>> getCollectionType() {
		return GuidCollection.class;
	}

	@Override
	public String getItemName() {
		return _itemName;
	}

	@Override
	public String getItemNamespace() {
		return _itemNamespace;
	}

	@Override
	public Class<Guid> getItemType() {
		return Guid.class;
	}
}
