package com.renvaro.business.referenceupdate;

/**
 * Thrown when a download is cancelled
 *
 */
class DownloadCancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadCancelledException() {
    }
}
