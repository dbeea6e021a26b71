package com.renvaro.services;

/**
 * The app's trust store or its trust managers could not be set up.
 */
public class SslTrustInitialisationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SslTrustInitialisationException(String message) {
        super(message);
    }

    public SslTrustInitialisationException(String message, Throwable cause) {
        super(message, cause);
    }
}
