/*
 * Describes the parameterless GetAllDeviceSettings request. It reports zero properties, so every
 * indexed accessor throws, and it supplies the SOAP action string that the client sends with the
 * envelope.
 */
package com.renvaro.services.devicesettings;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetAllSettingsRequest extends WcfRequestBase {

    private static final String Action = "GetAllDeviceSettings";

    private static final String SoapAction = "http://tempuri.org/IDeviceSettingsService/GetAllDeviceSettings";

    /**
     * With zero properties the serializer has no index to ask for, so any call to the index-based
     * methods below is treated as out of range.
     */
    private static final int _count = 0;

    private String _userName;

    public GetAllSettingsRequest() {
        super(Action);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getSoapAction() {return SoapAction;}

    public String getUserName() {
        return _userName;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        throw new IndexOutOfBoundsException();
    }

    public void setUserName(String value) {
        _userName = value;
    }

}
