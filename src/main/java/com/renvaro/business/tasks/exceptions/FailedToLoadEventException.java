/*
 * Checked exception built only from a message plus the cause that triggered it.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadEventException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToLoadEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
