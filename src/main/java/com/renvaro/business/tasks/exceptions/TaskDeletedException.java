/*
 * Unchecked exception that takes only a message, so callers need not declare it.
 */
package com.renvaro.business.tasks.exceptions;

public class TaskDeletedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TaskDeletedException(String message) {
        super(message);
    }
}
