/*
 * Typed list of DeviceSetting items, named ArrayOfDeviceSetting by default. Its item name,
 * namespace and type overrides tell the base collection which element to expect for each entry and
 * which class to build for it.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class DeviceSettingsCollection extends WcfSoapObjectCollection<DeviceSetting> {

    public static final String MappingName = "ArrayOfDeviceSetting";

    public DeviceSettingsCollection() {
        super(MappingName);
    }

    public DeviceSettingsCollection(String itemNamespace, String itemName) {
        super(itemNamespace, itemName);
    }

    @Override
    public String getItemName() {
        return DeviceSetting.MappingName;
    }

    @Override
    public String getItemNamespace() {
        return DeviceSettingsServiceClient.Namespace;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return DeviceSetting.class;
    }

}
