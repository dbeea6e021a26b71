/*
 * Holds one name/value pair of strings for the device-settings service and exposes it to ksoap2
 * through index-based property accessors. Index 0 is Name and index 1 is Value. getProperty,
 * getPropertyInfo and setProperty all switch on the same two constants, so their order and the
 * count must stay in step. When a reply is parsed, setProperty turns a null value into an empty
 * string, while the plain setters store whatever they are given.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class DeviceSetting extends WcfSoapObject {

    /**
     * Element name for a single setting; the collection and its serializer report it as their item
     * name.
     */
    public static final String MappingName = "DeviceSetting";

    private static final int _nameIndex = 0;
    private static final int _valueIndex = 1;
    private static final String _nameProperty = "Name";
    private static final String _valueProperty = "Value";
    /**
     * Must equal the number of cases the switches handle, or the serializer will ask for an index
     * that throws.
     */
    private static final int _count = 2;

    private String _nameField;
    private String _valueField;

    public DeviceSetting() {
        super(DeviceSettingsServiceClient.Namespace, MappingName);
    }

    public String getName() {
        return _nameField;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        switch (propertyIndex) {
            case _nameIndex:
                return getName();
            case _valueIndex:
                return getValue();
            default:
                // Indexes outside 0..1 throw rather than returning null, so a wrong count shows up
                // at once.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        switch (propertyIndex) {
            case _nameIndex:
                info.namespace = DeviceSettingsServiceClient.Namespace;
                info.name = _nameProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case _valueIndex:
                info.namespace = DeviceSettingsServiceClient.Namespace;
                info.name = _valueProperty;
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getValue() {
        return _valueField;
    }

    public void setName(String value) {
        _nameField = value;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        switch (propertyIndex) {
            case _nameIndex:
                // A missing element becomes an empty string rather than null; a non-String value
                // fails the cast with ClassCastException.
                setName(value == null ? "" : (String) value);
                break;
            case _valueIndex:
                setValue(value == null ? "" : (String) value);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public void setValue(String value) {
        _valueField = value;
    }

}
