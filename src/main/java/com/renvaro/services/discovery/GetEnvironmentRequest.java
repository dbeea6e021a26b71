/*
 * Request for GetEnvironment, which takes no parameters: the constructor hands the action name to
 * the base class, and getSoapAction returns the SOAP action.
 */
package com.renvaro.services.discovery;

import com.renvaro.services.WcfRequestBase;

public class GetEnvironmentRequest extends WcfRequestBase {

    private static final String Action = "GetEnvironment";
    private static final String SoapAction = "http://tempuri.org/IDiscoveryService/GetEnvironment";

    public GetEnvironmentRequest() {
        super(Action);
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }
}
