package com.renvaro.services;

import org.ksoap2.SoapFault;

/**
 * Wraps a SOAP fault and uses the fault string as the message. The request and response text
 * stay null unless the three-argument constructor is used.
 */
public class FaultException extends java.lang.RuntimeException {
	private static final long serialVersionUID = -830215513203389951L;
	private SoapFault _soapFault;
	private String _request;
	private String _response;
	
	public FaultException(SoapFault soapFault) {
		super(soapFault.faultstring);
		_soapFault = soapFault;
	}
	
	public FaultException(SoapFault soapFault, String request, String response) {
		this(soapFault);
		_request = request;
		_response = response;
	}
	
	public SoapFault getFault() { return _soapFault; }
	public String getRequest() { return _request; }
	public String getResponse() { return _response; }
}
