/*
 * Checked exception whose only constructor takes a message and no cause.
 */
package com.renvaro.business.taskqueue;

public class TaskUpdateCancelledException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskUpdateCancelledException(String message) {
        super(message);
    }
}
