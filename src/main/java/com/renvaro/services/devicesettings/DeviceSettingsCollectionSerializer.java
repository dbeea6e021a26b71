/*
 * Tells the shared collection serializer how to read and write a list of DeviceSetting items. The
 * outer element name and namespace come from the constructor, while the item name, namespace and
 * class are fixed to those of DeviceSetting. GetAllSettingsResponse builds one with its result
 * element name in place of the default, so the same class can serve more than one wrapper element.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObjectCollection;
import com.renvaro.services.WcfSoapObjectCollectionSerializer;

public class DeviceSettingsCollectionSerializer extends WcfSoapObjectCollectionSerializer<DeviceSetting> {

    private final String _collectionName;
    private final String _collectionNamespace;

    public DeviceSettingsCollectionSerializer() {
        this("http://tempuri.org/", "ArrayOfDeviceSetting");
    }

    public DeviceSettingsCollectionSerializer(String collectionNamespace, String collectionName) {
        _collectionNamespace = collectionNamespace;
        _collectionName = collectionName;
    }

    @Override
    public String getCollectionName() {
        return _collectionName;
    }

    @Override
    public String getCollectionNamespace() {
        return _collectionNamespace;
    }

    @Override
    public Class<? extends WcfSoapObjectCollection<DeviceSetting>> getCollectionType() {
        return DeviceSettingsCollection.class;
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
    public Class<DeviceSetting> getItemType() {
        return DeviceSetting.class;
    }

}
