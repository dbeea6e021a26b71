/*
 * Checked exception whose only constructor takes just a message, with no cause.
 */
package com.renvaro.business.taskqueue;

public class TaskQueueUnknownException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskQueueUnknownException(String message) {
        super(message);
    }
}
