/*
 * Supplies the generic collection serializer with the names, namespace and classes for
 * FileUpdate's Instructions list. The outer ArrayOfFileUpdateInstruction element maps to a
 * FileUpdateInstructionCollection of FileUpdateInstruction items. FileUpdate passes an instance of
 * this class as the property type of that list.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class FileUpdateInstructionCollectionSerializer extends WcfSoapObjectCollectionSerializer<FileUpdateInstruction> {

    @Override
    public String getCollectionName() {
        return FileUpdateInstructionCollection.MappingName;
    }

    @Override
    public String getCollectionNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<FileUpdateInstruction>> getCollectionType() {
        return FileUpdateInstructionCollection.class;
    }

    @Override
    public String getItemName() {
        return FileUpdateInstruction.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<FileUpdateInstruction> getItemType() {
        return FileUpdateInstruction.class;
    }
}
