/*
 * A SOAP 1.1 serialization envelope built around one request, using .NET-style encoding, implicit
 * types and a type mapping for the request. It also has helpers that append headers such as the
 * security header.
 */
package com.renvaro.services;

import com.renvaro.common.ArrayUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;

public class WcfSoapEnvelope extends SoapSerializationEnvelope {

    public void addSecurityHeader(String userName, String passToken) {
        MessageCredentials cred = new MessageCredentials(userName, passToken);
        addSecurityHeader(cred);
    }

    public void addSecurityHeader(MessageCredentials cred) {
        Element header = cred.getElement();
        addHeader(header);
    }

    public WcfSoapEnvelope(WcfRequestBase request) {
        super(SoapEnvelope.VER11);
        initialise(request);
    }

    private void addDefaultMappings(WcfRequestBase request) {
        addMapping(request.getNamespace(), request.getName(), request.getClass());
    }

    private void initialise(WcfRequestBase request) {
        dotNet = true;
        implicitTypes = true;
        setOutputSoapObject(request);

        addDefaultMappings(request);
    }

    /**
     * Headers accumulate: the first call stores the given array itself, and later calls
     * concatenate onto it. Adding the security header twice therefore yields two headers.
     */
    public void addHeader(Element... params) {
        if (headerOut == null)
            headerOut = params;
        else
            headerOut = ArrayUtility.concat(headerOut, params);
    }
}
