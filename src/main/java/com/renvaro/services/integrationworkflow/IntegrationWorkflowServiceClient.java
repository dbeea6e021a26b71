/*
 * Calls the integration workflow's ProcessRequest operation. The public processRequest copies its
 * three arguments into a ProcessRequestRequest, builds an envelope for it and registers the
 * ProcessRequestResponse mapping on that envelope. It then hands the envelope and SOAP action to
 * invoke from WcfClientBase. The reply's result string is returned, or null when invoke returns
 * null.
 */
package com.renvaro.services.integrationworkflow;

import org.joda.time.DateTime;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.WcfClientBase;
import com.renvaro.services.WcfServiceCallInfo;
import com.renvaro.services.WcfSoapEnvelope;

import java.net.URL;

/** A simple client for consuming a generic Workflow Service. */
public class IntegrationWorkflowServiceClient extends WcfClientBase implements IIntegrationWorkflowService{
	
	public String processRequest(String requestName, String requestData, DateTime sentAt)
	throws InvalidResultException{
		ProcessRequestRequest request = new ProcessRequestRequest();
		
		request.setRequestName(requestName);
		request.setRequestData(requestData);
		request.setSentAt(sentAt);
		
		WcfSoapEnvelope envelope = createEnvelope(request);
		
		// The mapping is registered before the call because the cast below expects invoke to
		// return a ProcessRequestResponse.
		ProcessRequestResponse.addMapping(envelope);
		
		return
			processRequest(envelope, request.getSoapAction());		
	}
	
	private String processRequest(WcfSoapEnvelope envelope, String soapAction)
		throws InvalidResultException {
		ProcessRequestResponse response =
			(ProcessRequestResponse)invoke(new WcfServiceCallInfo(
				envelope, soapAction));
		
		return response == null ? null : response.getResult();
	}
	
	public IntegrationWorkflowServiceClient(
		URL url,
		boolean crossDomainProxyEnabled,
		String userName,
		String password){
		super(url, crossDomainProxyEnabled, userName, password);
	}
}
