package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * Thrown when a download fails
 *
 */
class DownloadFailedException extends Exception {
    private static final long serialVersionUID = 7693546829354789237L;
    /**
     * Set only in the constructors and never changed afterwards. FileDownload passes the request's
     * own retry flag.
     */
    private boolean _canRetry;

    /**
     * Creates a new {@link DownloadFailedException} with the specified message
     *
     * @param message the text describing the exception
     * @param canRetry true if the download can be retried later, otherwise false
     */
    public DownloadFailedException(String message, boolean canRetry) {
        super(message);
        _canRetry = canRetry;
    }

    /**
     * Creates a new {@link DownloadFailedException} with the specified message
     *
     * @param messageId the resource identifier of the text describing the exception
     * @param canRetry true if the download can be retried later, otherwise false
     */
    public DownloadFailedException(int messageId, boolean canRetry) {
        // The resource string is resolved when the exception is built, so the global application
        // context must already be available.
        this(ApplicationBase.getGlobalContext().getString(messageId), canRetry);
    }

    /**
     * Creates a new {@link DownloadFailedException} with the specified message
     *
     * @param message the text describing the exception
     * @param cause the exception that caused the failure
     * @param canRetry true if the download can be retried later, otherwise false
     */
    public DownloadFailedException(String message, Throwable cause, boolean canRetry) {
        super(message, cause);
        _canRetry = canRetry;
    }

    /**
     * Returns true if the failure is temporary and the download can be retried, otherwise false
     *
     * @return a value indicating whether the download can be retried later
     */
    public boolean getCanRetry() {
        return _canRetry;
    }
}
