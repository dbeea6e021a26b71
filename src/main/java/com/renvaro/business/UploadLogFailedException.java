/*
 * Checked exception for a failed log upload that keeps the underlying cause.
 */
package com.renvaro.business;

public class UploadLogFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public UploadLogFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
