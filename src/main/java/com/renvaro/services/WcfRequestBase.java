/*
 * Base for SOAP request objects, using DefaultNamespace when none is given; each subclass supplies
 * its SOAP action.
 */
package com.renvaro.services;

import org.ksoap2.serialization.SoapObject;

public abstract class WcfRequestBase extends SoapObject {
    protected static final String DefaultNamespace = "http://tempuri.org/";

    public WcfRequestBase(String name) {
        super(DefaultNamespace, name);
    }

    public WcfRequestBase(String namespace, String name) {
        super(namespace, name);
    }

    public abstract String getSoapAction();
}
