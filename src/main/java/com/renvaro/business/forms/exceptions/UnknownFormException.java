/*
 * Checked exception built with a message alone, or with a message and the underlying cause.
 */
package com.renvaro.business.forms.exceptions;

public class UnknownFormException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownFormException(String message) {
        super(message);
    }

    public UnknownFormException(String message, Throwable cause) {
        super(message, cause);
    }
}
