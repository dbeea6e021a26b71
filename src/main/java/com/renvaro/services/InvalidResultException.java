package com.renvaro.services;

/**
 * A service answered with a body of another type than the call expected.
 */
public class InvalidResultException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidResultException(ClassCastException cause) {
        super(cause);
    }
}
