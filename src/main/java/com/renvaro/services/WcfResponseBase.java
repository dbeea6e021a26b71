package com.renvaro.services;

/**
 * Base for the body of a service's reply; the envelope maps it by namespace and mapping name.
 */
public abstract class WcfResponseBase extends WcfSoapObject {

    public WcfResponseBase(String mappingName) {
        super(mappingName);
    }

    public WcfResponseBase(String namespace, String mappingName) {
        super(namespace, mappingName);
    }
}
