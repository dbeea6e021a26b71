/*
 * Describes the parameterless GetTokenServiceUri request, passing its action name to the base
 * class and giving the client its SOAP action string.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfRequestBase;

public class GetTokenServiceUriRequest extends WcfRequestBase {

    private static final String Action = "GetTokenServiceUri";

    private static final String SoapAction = "http://tempuri.org/IDiscoveryService/GetTokenServiceUri";

    public GetTokenServiceUriRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }
}
