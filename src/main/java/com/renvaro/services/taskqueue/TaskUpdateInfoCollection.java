/*
 * A typed SOAP collection of TaskUpdateInfo items, named ArrayOfTaskUpdateInfo by default; the
 * second constructor accepts another element name. The overrides supply the item name, namespace
 * and class the base uses for each entry.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class TaskUpdateInfoCollection extends WcfSoapObjectCollection<TaskUpdateInfo> {
    static final String MappingName = "ArrayOfTaskUpdateInfo";

    public TaskUpdateInfoCollection() {
        super(MappingName);
    }

    public TaskUpdateInfoCollection(String serializedName) {
        super(serializedName);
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
    public Class<? extends WcfSoapObject> getItemType() {
        return TaskUpdateInfo.class;
    }
}
