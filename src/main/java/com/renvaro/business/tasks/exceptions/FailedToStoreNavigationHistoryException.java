/*
 * Checked exception that ITaskStorage.setNavigationHistory declares. It is built with a message
 * alone or with the underlying cause as well.
 */
package com.renvaro.business.tasks.exceptions;

public class FailedToStoreNavigationHistoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToStoreNavigationHistoryException(String message) {
        super(message);
    }

    public FailedToStoreNavigationHistoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
