/*
 * Describes to the shared collection serializer how a NameValuePairCollection maps to XML. It
 * gives the collection's element name and namespace, the concrete collection class to create, and
 * the name, namespace and class of each item. Only the collection name and namespace can vary per
 * instance; the item settings are fixed.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class NameValuePairCollectionSerializer extends WcfSoapObjectCollectionSerializer<NameValuePair> {

    private final String _collectionNamespace;
    private final String _collectionName;

    /**
     * The default pairs the ArrayOfNameValuePair name with a fixed namespace that differs from the
     * identity namespace the items use.
     */
    public NameValuePairCollectionSerializer() {
        _collectionNamespace = "http://tempuri.org/";
        _collectionName = NameValuePairCollection.MappingName;
    }

    /**
     * Use this constructor when the collection element appears under another name or namespace;
     * the item naming does not change.
     */
    public NameValuePairCollectionSerializer(String collectionNamespace, String collectionName) {
        _collectionNamespace = collectionNamespace;
        _collectionName = collectionName;
    }

    @Override
    public String getCollectionName() {
        return _collectionName;
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<NameValuePair>> getCollectionType() {
        // Tells the base serializer to build NameValuePairCollection instances, which must agree
        // with the item type returned below.
        return NameValuePairCollection.class;
    }

    @Override
    public String getItemName() {
        return NameValuePair.MappingName;
    }

    @Override
    public Class<NameValuePair> getItemType() {
        return NameValuePair.class;
    }

    @Override
    public String getCollectionNamespace() {
        return _collectionNamespace;
    }

    /**
     * Items always use the identity namespace, whatever namespace the collection itself was given.
     */
    @Override
    public String getItemNamespace() {
        return IdentityServiceClient.Namespace;
    }     
}
