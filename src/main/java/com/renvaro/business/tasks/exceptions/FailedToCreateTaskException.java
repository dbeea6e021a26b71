/*
 * Checked exception whose only constructor needs both a message and the underlying cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToCreateTaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToCreateTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
