/*
 * Describes ResourceInfoCollection to the generic collection serializer. The collection element is
 * "ArrayOfResourceInfo" and the item element is "ResourceInfo", both in the tempuri.org namespace,
 * and the serializer is told which classes to instantiate. These names come from
 * ResourceInfoCollection.MappingName and ResourceInfo.MappingName, so they stay in step with those
 * classes.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class ResourceInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<ResourceInfo> {

    /**
     * Unlike the task-update serializers, this one takes no element name, since every name it
     * reports is fixed in its overrides.
     */
    public ResourceInfoCollectionSerializer() {

    }

    @Override
    public String getCollectionName() {
        return ResourceInfoCollection.MappingName;
    }

    @Override
    public String getCollectionNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<ResourceInfo>> getCollectionType() {
        return ResourceInfoCollection.class;
    }

    @Override
    public String getItemName() {
        return ResourceInfo.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<ResourceInfo> getItemType() {
        return ResourceInfo.class;
    }

}
