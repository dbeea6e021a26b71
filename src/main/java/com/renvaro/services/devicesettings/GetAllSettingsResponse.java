/*
 * Receives the GetAllDeviceSettings reply, whose single property holds the settings list.
 * addMapping must run on the envelope before the call. It maps the response element to this class
 * and the result element to DeviceSettingsCollection, read by the shared serializer, and
 * setProperty then stores the parsed list. getAllSettings never returns null, because it creates
 * an empty list when nothing was set.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class GetAllSettingsResponse extends WcfResponseBase {

    private static final String MappingName = "GetAllDeviceSettingsResponse";
    private static final String ResultPropertyName = "GetAllDeviceSettingsResult";

    private static final int _resultIndex = 0;
    private static final int _count = 1;
    /**
     * A single serializer is shared by every envelope. It is keyed to the result element name
     * instead of the default collection name, because the reply wraps the list in that element.
     */
    private static final DeviceSettingsCollectionSerializer _serializer = new DeviceSettingsCollectionSerializer("http://tempuri.org/", ResultPropertyName);

    private List<DeviceSetting> _settings;

    public GetAllSettingsResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetAllSettingsResponse.class);
        envelope.addMapping("http://tempuri.org/", ResultPropertyName, DeviceSettingsCollection.class, _serializer);
    }

    public List<DeviceSetting> getAllSettings() {
        // The list is created on first access only, so later calls return the same instance.
        if (_settings == null) _settings = new ArrayList<DeviceSetting>();
        return _settings;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case _resultIndex:
                return getAllSettings();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        switch (propertyIndex) {
            case _resultIndex:
                info.name = ResultPropertyName;
                info.type = DeviceSettingsCollection.class;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        switch (propertyIndex) {
            case _resultIndex:
                // A null result becomes an empty list, and any other value is cast unchecked. A
                // non-List fails here with ClassCastException, while a List holding other element
                // types fails only when its items are read.
                _settings = value == null ? new ArrayList<DeviceSetting>() : (List<DeviceSetting>) value;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
