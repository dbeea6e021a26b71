/*
 * Typed list of NameValuePair items for SOAP serialization, named ArrayOfNameValuePair by default.
 * Its overrides tell the base collection which element name, namespace and class to use when
 * building each item.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class NameValuePairCollection extends WcfSoapObjectCollection<NameValuePair> {
    
    public static final String MappingName = "ArrayOfNameValuePair";

    public NameValuePairCollection() {
        super(MappingName);
    }

    /**
     * Lets the caller choose the collection's own namespace and name; items still use the identity
     * namespace and NameValuePair mapping name.
     */
    public NameValuePairCollection(String namespace, String name) {
        super(namespace, name);
    }

    @Override
    public String getItemName()
    {
        return NameValuePair.MappingName;
    }

    @Override
    public String getItemNamespace()
    {
        return IdentityServiceClient.Namespace;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType()
    {
        return NameValuePair.class;
    }
}
