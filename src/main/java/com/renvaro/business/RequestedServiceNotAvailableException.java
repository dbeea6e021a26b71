package com.renvaro.business;

/**
 * Thrown when the discovery service cannot give the address of a requested service.
 */
public class RequestedServiceNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestedServiceNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
