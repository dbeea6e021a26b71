/*
 * Supplies a generic collection serializer with the names and classes for repair lists: the
 * collection element's name and namespace, the RepairCollection class, and the item element's
 * name, namespace and Repair class. Only the collection name and namespace vary per instance; the
 * item values are fixed.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class RepairCollectionSerializer extends WcfSoapObjectCollectionSerializer<Repair> {

    public RepairCollectionSerializer() {
        super();
        _collectionNamespace = CollectionNamespace;
        _collectionName = CollectionName;
    }

    /**
     * The namespace comes first here and the SOAP name second, the opposite order to
     * RepairCollection's two-argument constructor.
     */
    public RepairCollectionSerializer(String namespace, String soapName) {
        super();
        _collectionNamespace = namespace;
        _collectionName = soapName;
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
    public Class<? extends WcfSoapObjectCollection<Repair>> getCollectionType() {
        return CollectionType;
    }

    @Override
    public String getItemName() {
        return ItemName;
    }

    @Override
    public String getItemNamespace() {
        return ItemNamespace;
    }

    @Override
    public Class<Repair> getItemType() {
        return ItemType;
    }

    // Private Members
    private final String _collectionName;
    private final String _collectionNamespace;

    /**
     * The default collection name has the same text as RepairCollection.MappingName.
     */
    private final static String CollectionName = "ArrayOfRepair";
    private final static String CollectionNamespace = "http://tempuri.org/";
    private final static Class<? extends WcfSoapObjectCollection<Repair>> CollectionType = RepairCollection.class;
    private final static String ItemName = "Repair";
    /**
     * These item values duplicate the ones in RepairCollection, so the two classes must be changed
     * together.
     */
    private final static String ItemNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    private final static Class<Repair> ItemType = Repair.class;
}
