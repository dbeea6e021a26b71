package com.renvaro.business;

/**
 * Thrown when an operation needs the current user's credentials and there are none.
 */
public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthenticationException() {
        super();
    }
}
