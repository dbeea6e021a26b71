package com.renvaro.business.referenceupdate;

/**
 * Thrown when the server does not support downloading reference data as an archive
 *
 */
class ArchivesNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ArchivesNotSupportedException(String message) {
        super(message);
    }
}
