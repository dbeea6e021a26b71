/*
 * Tells the generic collection serializer how a TaskUpdateInfo list maps onto XML: the collection
 * element name and namespace, the collection class to build, and the item element name, namespace
 * and class. The name defaults to TaskUpdateInfoCollection's mapping name but can be replaced
 * through the constructor.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TaskUpdateInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<TaskUpdateInfo> {
    private final String _mappingName;

    public TaskUpdateInfoCollectionSerializer() {
        _mappingName = TaskUpdateInfoCollection.MappingName;
    }

    public TaskUpdateInfoCollectionSerializer(String mappingName) {
        _mappingName = mappingName;
    }

    @Override
    public String getCollectionName() {
        return _mappingName;
    }

    @Override
    public String getCollectionNamespace() {
        // The collection element sits in this fixed service namespace, while each item uses the
        // data-contract namespace taken from TaskUpdateInfo.
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<TaskUpdateInfo>> getCollectionType() {
        return TaskUpdateInfoCollection.class;
    }

    @Override
    public String getItemName() {
        return TaskUpdateInfo.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return TaskUpdateInfo.Namespace;
    }

    @Override
    public Class<TaskUpdateInfo> getItemType() {
        return TaskUpdateInfo.class;
    }
}
