package com.renvaro.services.integrationworkflow;

import org.joda.time.DateTime;

import com.renvaro.services.InvalidResultException;

/**
 * Sends a named request with its payload and send time to the integration workflow service, and
 * returns the service's string result.
 */
public interface IIntegrationWorkflowService{
	
	
	
	/** Processes the request.
	 * @param requestName
	 * @param requestData
	 * @param sentAt
	 * @return 
	 * @throws InvalidResultException
	 */
	public String processRequest(String requestName, String requestData, DateTime sentAt)
		throws InvalidResultException;
}
