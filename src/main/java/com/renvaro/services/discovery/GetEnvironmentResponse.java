/*
 * Receives the GetEnvironment reply, which has a single string property that is read and written
 * whatever index is passed. addMapping registers the response element on the envelope so that the
 * parser builds this class. setProperty stores a null value as an empty string and converts any
 * other value with toString.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetEnvironmentResponse extends WcfResponseBase {

    private static final String MappingName = "GetEnvironmentResponse";
    private static final String GetEnvironmentResultPropertyName = "GetEnvironmentResult";

    private static final int _count = 1;

    private String _environment;

    public GetEnvironmentResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        new GetEnvironmentResponse();
        envelope.addMapping("http://tempuri.org/", "GetEnvironmentResponse", GetEnvironmentResponse.class);
    }

    public String getEnvironment() {
        return _environment;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        // The index is ignored, so any index returns the environment string; with a count of 1
        // only index 0 is expected.
        return _environment;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        info.name = GetEnvironmentResultPropertyName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        _environment = value == null ? "" : value.toString();
    }

}
