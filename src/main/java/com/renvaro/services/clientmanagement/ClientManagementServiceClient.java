/*
 * Sends the client details check to the client management web service. The public method builds
 * the request, creates an envelope from it and registers the response mappings on that envelope.
 * It then passes the envelope and the request's SOAP action to the overload. The overload invokes
 * the call through the base class and unwraps the result.
 */
package com.renvaro.services.clientmanagement;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;

public class ClientManagementServiceClient extends WcfClientBase implements IClientValidation
{
    /**
     * Package-level value read by the request and response classes to qualify elements and to
     * build the SOAP action.
     */
    static String ClientManagementNamespace = "http://schemas.vendor.example/2009/01/Mobile";
    
    @Override
    public ClientValidationResult checkClientDetails(ClientDetails clientDetails) throws InvalidResultException
    {
        CheckClientDetailsRequest request = new CheckClientDetailsRequest();
        request.setClientDetails(clientDetails);
        
        WcfSoapEnvelope envelope = createEnvelope(request);
        // Must come after createEnvelope and before the call, so the reply can be parsed into the
        // CheckClientDetailsResponse that the overload casts to.
        CheckClientDetailsResponse.addMapping(envelope);
        return checkClientDetails(envelope, request.getSoapAction());
    }

    public ClientValidationResult checkClientDetails(WcfSoapEnvelope envelope, String soapAction) throws InvalidResultException
    {
        WcfServiceCallInfo callInfo = new WcfServiceCallInfo(envelope, soapAction);
        return ((CheckClientDetailsResponse)invoke(callInfo)).getResult();
    }

    public ClientManagementServiceClient(URL webServiceUrl, boolean forceUpdate, String nameSpace, String username)
    {
        super(webServiceUrl, forceUpdate, nameSpace, username);
    }
}
