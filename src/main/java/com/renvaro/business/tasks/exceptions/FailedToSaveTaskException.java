/*
 * Checked exception declared by the ITaskStorage save and property-replace methods; it needs both
 * a message and a cause.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToSaveTaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToSaveTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
