/*
 * A SOAP primitive that also keeps a typed value. The subclass's fromString parses that value from
 * the text during construction, before any subclass field initializers have run. setValue replaces
 * only the typed value.
 */
package com.renvaro.services;

import org.ksoap2.serialization.SoapPrimitive;

public abstract class WcfSoapPrimitive<T> extends SoapPrimitive {
    public static final String DefaultNamespace = "http://tempuri.org/";

    private T _value;

    public abstract T fromString(String value);

    public T getValue() {
        return _value;
    }
    
    public void setValue(T value) {
        _value = value;
    }

    public WcfSoapPrimitive(String namespace, String name, String value) {
        super(namespace, name, value);
        _value = fromString(value);
    }

    abstract public String toString();
}
