package com.renvaro.services;

import com.renvaro.common.ArrayUtility;

import xml.XmlElement;

import org.ksoap2.repackage.serialization.SoapSerializationEnvelope;

/**
 * .NET-style envelope for a single request, with that request's type mapping registered when it is
 * built.
 */
public class WcfSoapEnvelope extends SoapSerializationEnvelope {

    public void addSecurityHeader(String userName, String passToken) {
        MessageCredentials cred = new MessageCredentials(userName, passToken);
        addSecurityHeader(cred);
    }

    public void addSecurityHeader(MessageCredentials cred) {
        XmlElement header = cred.getElement();
        addHeader(header);
    }

    public WcfSoapEnvelope(WcfRequestBase request) {
        super();
        initialise(request);
    }

    private void addDefaultMappings(WcfRequestBase request) {
        addMapping(request.getNamespace(), request.getName(), request.getClass());
    }

    private void initialise(WcfRequestBase request) {
        // ksoap2 flags: .NET-compatible encoding, and no xsi:type attributes on the output.
        dotNet = true;
        implicitTypes = true;
        setOutputSoapObject(request);

        addDefaultMappings(request);
    }

    /**
     * Appends rather than replaces, so several headers can be stacked in the order they are added.
     */
    public void addHeader(XmlElement... params) {
        if (headerOut == null)
            headerOut = params;
        else
            headerOut = ArrayUtility.concat(headerOut, params);
    }
}
