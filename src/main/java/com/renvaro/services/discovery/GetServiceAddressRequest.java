/*
 * Carries the single serviceType string parameter of the GetServiceAddress call and supplies its
 * SOAP action. The constructor stores the service name. The index-based accessors ignore the index
 * and always describe that one string property, and setProperty keeps null as null while
 * converting other values with toString.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfRequestBase;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class GetServiceAddressRequest extends WcfRequestBase {

    private static final String Action = "GetServiceAddress";

    private static final String ServiceTypeParameterName = "serviceType";

    private static final String SoapAction = "http://tempuri.org/IDiscoveryService/GetServiceAddress";

    private static final int _count = 1;

    private String _serviceType;

    /**
     * The discovery client passes its serviceNamespace argument here unchanged.
     */
    public GetServiceAddressRequest(String serviceType) {
        super(Action);
        _serviceType = serviceType;
    }

    @Override
    public Object getProperty(int propertyIndex) {
        return _serviceType;
    }

    @Override
    public int getPropertyCount() {
        return _count;
    }

    @Override
    public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info) {
        info.name = ServiceTypeParameterName;
        info.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public void setProperty(int propertyIndex, Object value) {
        _serviceType = value == null ? null : value.toString();
    }
}
