package com.renvaro.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GuidCollection extends WcfSoapPrimitiveCollection<Guid> {
	public static final String DefaultCollectionName = "ArrayOfGuid";
	public static final String DefaultItemName = "Guid";
	
	private final String _itemNamespace;
	private final String _itemName;
	
	public GuidCollection() {
		super("http://tempuri.org/", DefaultCollectionName);
		_itemNamespace = "http://tempuri.org/";
		_itemName = DefaultItemName;
	}
	
	/**
	 * Uses the default namespace and names for both the collection and its items, so a two-UUID
	 * list gives an ArrayOfGuid holding two Guid items.
	 */
	public static GuidCollection fromList(List<UUID> list) {
		return fromList("http://tempuri.org/", DefaultCollectionName, "http://tempuri.org/", DefaultItemName, list);
	}

	public static GuidCollection fromList(String collectionNamespace, String collectionName, List<UUID> list) {
		return fromList(collectionNamespace, collectionName, "http://tempuri.org/", DefaultItemName, list);
	}
	
	public static GuidCollection fromList(String collectionNamespace, String collectionName, String itemNamespace, String itemName, List<UUID> list) {
		GuidCollection collection = new GuidCollection(collectionNamespace, collectionName, itemNamespace, itemName);
		for (UUID value : list) {
			collection.add(new Guid("http://tempuri.org/", DefaultItemName, value));
		}
		return collection;
	}
	
	public GuidCollection(List<Guid> list) {
		super("http://tempuri.org/", DefaultCollectionName, list);
		_itemNamespace = "http://tempuri.org/";
		_itemName = DefaultItemName;
	}

	public GuidCollection(String namespace, String mappingName, List<Guid> list) {
		super(namespace, mappingName, list);
		_itemNamespace = "http://tempuri.org/";
		_itemName = DefaultItemName;
	}
	
	public GuidCollection(String namespace, String mappingName) {
		super(namespace, mappingName);
		_itemNamespace = "http://tempuri.org/";
		_itemName = DefaultItemName;
	}

	public GuidCollection(String namespace, String mappingName, String itemNamespace, String itemName) {
		super(namespace, mappingName);
		_itemNamespace = itemNamespace;
		_itemName = itemName;
	}
	
	public GuidCollection(String namespace, String mappingName, String itemNamespace, String itemName, List<Guid> list) {
		super(namespace, mappingName, list);
		_itemNamespace = itemNamespace;
		_itemName = itemName;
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
	public Class<? extends WcfSoapPrimitive<?>> getItemType() {
		return Guid.class;
	}
	
	/**
	 * Returns a new ArrayList, so changing it leaves the collection untouched; each entry is the
	 * item's getValue().
	 */
	public List<UUID> toList() {
		List<UUID> list = new ArrayList<UUID>();
		Iterator<Guid> iterator = iterator();
		while (iterator.hasNext()) {
			list.add(iterator.next().getValue());
		}
		return list;
	}
}
