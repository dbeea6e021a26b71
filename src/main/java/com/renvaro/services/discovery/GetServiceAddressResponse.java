/*
 * Receives the GetServiceAddress reply, which has one string property, GetServiceAddressResult.
 * addMapping registers the response element so that the parser builds this class, and the
 * accessors ignore the index. Unlike the environment and token responses, setProperty keeps a null
 * value as null, so getServiceAddress can return null even for a parsed response.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetServiceAddressResponse extends WcfResponseBase {

    private static final String MappingName = "GetServiceAddressResponse";
    private static final String GetServiceAddressResultPropertyName = "GetServiceAddressResult";

    private static final int _count = 1;

    private String _serviceAddress;

    public GetServiceAddressResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        envelope.addMapping("http://tempuri.org/", MappingName, GetServiceAddressResponse.class);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        return _serviceAddress;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        info.name = GetServiceAddressResultPropertyName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    public String getServiceAddress() {
        return _serviceAddress;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        // The client returns this value as it stands, so a null here reaches the caller.
        _serviceAddress = value == null ? null : value.toString();
    }

}
