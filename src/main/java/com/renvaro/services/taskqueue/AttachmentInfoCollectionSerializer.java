/*
 * Supplies the names, namespaces and classes that the generic collection serializer needs to read
 * and write an ArrayOfAttachmentInfo element with AttachmentInfo children. The collection and its
 * items both use the tempuri namespace, and the names here match those in
 * AttachmentInfoCollection.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class AttachmentInfoCollectionSerializer extends WcfSoapObjectCollectionSerializer<AttachmentInfo> {

    @Override
    public String getCollectionNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public String getCollectionName() {
        return AttachmentInfoCollection.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public String getItemName() {
        return "AttachmentInfo";
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<AttachmentInfo>> getCollectionType() {
        return AttachmentInfoCollection.class;
    }

    @Override
    public Class<AttachmentInfo> getItemType() {
        return AttachmentInfo.class;
    }
}
