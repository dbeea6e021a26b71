/*
 * Supplies the element names, namespaces and Java types that the generic WCF collection serializer
 * in the base class needs to read and write a list of TenantSearchResult items. The collection
 * element's name and namespace are fixed per instance when it is built. The item element name, the
 * item namespace and both Java types are constants, so only the wrapper element can vary between
 * instances.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TenantSearchResultCollectionSerializer extends WcfSoapObjectCollectionSerializer<TenantSearchResult>
{
    private final String _collectionNamespace;
    private final String _collectionName;

    /**
     * Used when the wrapper element has the default name and namespace. The two-argument
     * constructor lets a caller match a differently named or qualified wrapper.
     */
    public TenantSearchResultCollectionSerializer()
    {
        _collectionNamespace = "http://tempuri.org/";
        _collectionName = "ArrayOfTenantSearchResult";
    }

    public TenantSearchResultCollectionSerializer(String collectionNamespace, String collectionName)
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
    public Class<? extends WcfSoapObjectCollection<TenantSearchResult>> getCollectionType()
    {
        return TenantSearchResultCollection.class;
    }

    @Override
    public String getItemName()
    {
        return "TenantSearchResult";
    }

    @Override
    public String getItemNamespace()
    {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    }

    @Override
    public Class<TenantSearchResult> getItemType()
    {
        return TenantSearchResult.class;
    }
}
