package com.renvaro.business;

/**
 * Thrown when the discovery service configuration cannot be read or parsed.
 */
public class InvalidServiceConfigurationFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidServiceConfigurationFileException() {
        super();
    }

    public InvalidServiceConfigurationFileException(String message) {
        super(message);
    }
}
