/*
 * Empty ksoap2 result type for the AddMobileLogData reply. addMapping registers it on an envelope
 * under the tempuri namespace and the response element name so the reply can be read into it. It
 * declares no properties, so every indexed accessor throws IndexOutOfBoundsException.
 */
package com.renvaro.services.logging;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class AddMobileLogDataResponse extends WcfResponseBase {
    private final static String MappingName = "AddMobileLogDataResponse";

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, AddMobileLogDataResponse.class);
    }

    /**
     * Zero means ksoap2 should request no property by index.
     */
    private static final int _count = 0;

    public AddMobileLogDataResponse() {
        super(MappingName);
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public Object getProperty(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setProperty(int index, Object value) {
        throw new IndexOutOfBoundsException();
    }
}
