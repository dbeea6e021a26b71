/*
 * Typed collection of FileUpdateInstruction items, named ArrayOfFileUpdateInstruction by default.
 * It reports each child's element name and class so the base collection can build the items. The
 * two-argument constructor takes another collection name and namespace.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class FileUpdateInstructionCollection extends WcfSoapObjectCollection<FileUpdateInstruction> {

    public static final String MappingName = "ArrayOfFileUpdateInstruction";

    public FileUpdateInstructionCollection() {
        super(MappingName);
    }

    public FileUpdateInstructionCollection(String collectionName, String collectionNamespace) {
        super(collectionName, collectionNamespace);
    }

    @Override
    public String getItemName() {
        return FileUpdateInstruction.MappingName;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return FileUpdateInstruction.class;
    }
}
