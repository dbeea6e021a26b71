/*
 * Checked exception with a constructor that takes only a message and one that also keeps the
 * underlying cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveEventException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToSaveEventException(String message) {
        super(message);
    }

    public FailedToSaveEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
