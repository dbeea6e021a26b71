/*
 * Older-format collection with the same ArrayOfTaskUpdateInfo element name and inherited item name
 * and namespace as TaskUpdateInfoCollection. Only the item class differs, TaskUpdateInfoV1, which
 * changes how each entry's task data is built.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TaskUpdateInfoCollectionV1 extends WcfSoapObjectCollection<TaskUpdateInfoV1> {
    static final String MappingName = "ArrayOfTaskUpdateInfo";

    public TaskUpdateInfoCollectionV1() {
        super(MappingName);
    }

    public TaskUpdateInfoCollectionV1(String serializedName) {
        super(serializedName);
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
    public Class<? extends WcfSoapObject> getItemType() {
        return TaskUpdateInfoV1.class;
    }
}
