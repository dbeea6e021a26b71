package com.renvaro.services;

/**
 * The service refused the call's security token as expired (service fault 54011). Unchecked:
 * callers catch it around client calls that do not declare it.
 */
public class SecurityTokenExpiredException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SecurityTokenExpiredException(String message) {
        super(message);
    }
}
