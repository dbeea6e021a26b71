/*
 * Checked exception whose single constructor takes a message and the underlying cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToOpenTaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToOpenTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
