/*
 * Receives the GetTokenServiceUri reply, which has one string property, GetTokenServiceUriResult.
 * addMapping registers the response element on the envelope so that the parser builds this class
 * and fills it through setProperty. setProperty turns null into an empty string and other values
 * into their toString form.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfResponseBase;
import com.renvaro.services.WcfSoapEnvelope;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetTokenServiceUriResponse extends WcfResponseBase {

    private static final String MappingName = "GetTokenServiceUriResponse";
    private static final String GetTokenServiceUriResultPropertyName = "GetTokenServiceUriResult";

    private static final int _count = 1;

    private String _tokenServiceUri;

    public GetTokenServiceUriResponse() {
        super(MappingName);
    }

    public static void addMapping(WcfSoapEnvelope envelope) {
        new GetTokenServiceUriResponse();
        envelope.addMapping("http://tempuri.org/", "GetTokenServiceUriResponse", GetTokenServiceUriResponse.class);
    }

    @Override
    public Object getProperty(int propertyIndex) {
        // Every index returns the same field; the count of 1 keeps callers at index 0.
        return _tokenServiceUri;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        info.name = GetTokenServiceUriResultPropertyName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    public String getTokenServiceUri() {
        return _tokenServiceUri;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        // Until this runs the field stays null, so getTokenServiceUri can still return null.
        _tokenServiceUri = value == null ? "" : value.toString();
    }

}
