/*
 * SOAP data object holding one name and value string pair, exposed to the ksoap2 serializer as two
 * indexed properties in the identity client's namespace. The property count, the property
 * descriptions and the get and set methods all share one set of index constants, so the serializer
 * can read and write the fields by position.
 */
package com.renvaro.services.identity;

import com.renvaro.services.WcfSoapObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class NameValuePair extends WcfSoapObject {
    private static final String _nameProperty = "Name";
    private static final String _valueProperty = "Value";

    public static final String MappingName = "NameValuePair";

    /**
     * _count must match the number of index cases in the switches; any index other than 0 or 1
     * throws IndexOutOfBoundsException.
     */
    private static final int _count = 2;
    private static final int _nameIndex = 0;
    private static final int _valueIndex = 1;

    private String _nameField;
    private String _valueField;

    public NameValuePair() {
        super(IdentityServiceClient.Namespace, MappingName);
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
        case _nameIndex:
            propertyInfo.namespace = IdentityServiceClient.Namespace;
            propertyInfo.name = _nameProperty;
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            break;
        case _valueIndex:
            propertyInfo.namespace = IdentityServiceClient.Namespace;
            propertyInfo.name = _valueProperty;
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int i) {
        // Index 0 returns Name and index 1 returns Value, matching the order reported by
        // getPropertyInfo.
        switch (i) {
        case _nameIndex:
            return getName();
        case _valueIndex:
            return getValue();
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int i, Object value) {
        switch (i) {
        case _nameIndex:
            // A null incoming value is stored as an empty string, so fields set through this path
            // never read back as null; a value that is not a String fails the cast.
            setName(value != null ? (String)value : "");
            break;
        case _valueIndex:
            setValue(value != null ? (String)value : "");
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    public String getName() {
        return _nameField;
    }

    public void setName(String value) {
        _nameField = value;
    }

    public String getValue() {
        return _valueField;
    }

    public void setValue(String value) {
        _valueField = value;
    }
}
