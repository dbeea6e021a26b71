/*
 * Checked exception whose only constructor needs both a message and the cause.
 */
package com.renvaro.business.taskqueue;

public class TaskCreationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskCreationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
