/*
 * Typed list of AttachmentInfo items mapped to the ArrayOfAttachmentInfo element. The base
 * collection uses getItemName and getItemType to name and create each child element.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class AttachmentInfoCollection extends WcfSoapObjectCollection<AttachmentInfo> {
    public static final String MappingName = "ArrayOfAttachmentInfo";

    public AttachmentInfoCollection() {
        super(MappingName);
    }

    public AttachmentInfoCollection(String namespace, String name) {
        super(namespace, name);
    }

    @Override
    public String getItemName() {
        return "AttachmentInfo";
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return AttachmentInfo.class;
    }
}
