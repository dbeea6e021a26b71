/*
 * Checked exception built with a message alone or with a cause as well; the ITaskStorage load
 * methods declare it.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToLoadTaskException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToLoadTaskException(String message) {
        super(message);
    }

    public FailedToLoadTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
