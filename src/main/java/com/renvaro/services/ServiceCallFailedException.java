/*
 * Wraps the exception from a failed service call, with optional request and response text. Its
 * message is the cause's message, or the cause's toString when that message is null or empty.
 */
package com.renvaro.services;

import com.renvaro.common.StringUtility;

public class ServiceCallFailedException extends java.lang.RuntimeException {
	private static final long serialVersionUID = 2225768738326089249L;
	private String _request;
	private String _response;

	public ServiceCallFailedException(Throwable thrown) {
		super(thrown);
	}
	
	public ServiceCallFailedException(Throwable thrown, String request, String response) {
		super(thrown);
		_request = request;
		_response = response;
	}
	
	/**
	 * For example, a cause of new IOException() has a null message, so this returns
	 * "java.io.IOException".
	 */
	@Override
	public String getMessage() {
		Throwable cause = getCause();
		if (StringUtility.isNullOrEmpty(cause.getMessage())) {
			return cause.toString();
		}
		else {
			return cause.getMessage();
		}
	}
	
	public String getRequest() { return _request; }
	public String getResponse() { return _response; }
}
