/*
 * Serializer description for the older format: like TaskUpdateInfoCollectionSerializer but
 * building TaskUpdateInfoCollectionV1 with TaskUpdateInfoV1 items. The default element name equals
 * ArrayOfTaskUpdateInfo, and the item name and namespace come from the fields TaskUpdateInfoV1
 * inherits. So only the Java types built change, not the names on the wire.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class TaskUpdateInfoCollectionSerializerV1 extends WcfSoapObjectCollectionSerializer<TaskUpdateInfoV1> {
    private final String _mappingName;

    public TaskUpdateInfoCollectionSerializerV1() {
        _mappingName = TaskUpdateInfoCollectionV1.MappingName;
    }

    public TaskUpdateInfoCollectionSerializerV1(String mappingName) {
        _mappingName = mappingName;
    }

    @Override
    public String getCollectionName() {
        return _mappingName;
    }

    @Override
    public String getCollectionNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<TaskUpdateInfoV1>> getCollectionType() {
        return TaskUpdateInfoCollectionV1.class;
    }

    @Override
    public String getItemName() {
        return TaskUpdateInfoV1.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return TaskUpdateInfoV1.Namespace;
    }

    @Override
    public Class<TaskUpdateInfoV1> getItemType() {
        return TaskUpdateInfoV1.class;
    }
}
