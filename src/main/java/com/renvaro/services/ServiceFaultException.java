package com.renvaro.services;

/**
 * A SOAP fault carrying a ServiceFault, with the request and response text of the call. Unchecked:
 * callers catch it around client calls that do not declare it.
 */
public class ServiceFaultException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ServiceFault _fault;
    private final String _request;
    private final String _response;

    public ServiceFaultException(ServiceFault fault, String request, String response) {
        super(fault.getMessage());
        _fault = fault;
        _request = request;
        _response = response;
    }

    public ServiceFault getFault() { return _fault; }
    public String getRequest() { return _request; }
    public String getResponse() { return _response; }
}
