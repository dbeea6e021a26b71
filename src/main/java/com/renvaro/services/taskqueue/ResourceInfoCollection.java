/*
 * A collection of ResourceInfo items whose element name defaults to "ArrayOfResourceInfo". The
 * overrides tell the base class the item element name and the class to build for each item.
 * getItemName returns "ResourceInfo" whatever item name the two-argument constructor received.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class ResourceInfoCollection extends WcfSoapObjectCollection<ResourceInfo> {
    public static final String MappingName = "ArrayOfResourceInfo";

    public ResourceInfoCollection() {
        super(MappingName);
    }

    public ResourceInfoCollection(String mappingName, String itemName) {
        super(mappingName, itemName);
    }
    @Override
    public String getItemName() {
        return ResourceInfo.MappingName;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return ResourceInfo.class;
    }
}
