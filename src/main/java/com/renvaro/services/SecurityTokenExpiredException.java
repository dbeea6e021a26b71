package com.renvaro.services;

/**
 * The service refused the call's security token as expired (service fault 54011).
 */
public class SecurityTokenExpiredException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityTokenExpiredException(String message) {
        super(message);
    }
}
