package com.renvaro.business.referenceupdate;

/**
 * Thrown when the server no longer holds the requested reference data item
 *
 */
class UnknownReferenceDataItemException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnknownReferenceDataItemException() {
    }
}
