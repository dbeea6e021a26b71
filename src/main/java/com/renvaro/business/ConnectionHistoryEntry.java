/*
 * Records one named connection event, stamped with the time the entry is created, plus an optional
 * exception.
 */
package com.renvaro.business;

import org.joda.time.DateTime;

public class ConnectionHistoryEntry {

    private String _eventName;
    private DateTime _eventTime;
    private Throwable _exception;

    public ConnectionHistoryEntry(String eventName) {
        _eventName = eventName;
        _eventTime = new DateTime();
    }

    /**
     * Returns an empty string when no exception was set.
     */
    public String getErrorMessage() {
        return _exception == null ? "" : _exception.getMessage();
    }

    public String getEventName() {
        return _eventName;
    }

    public DateTime getEventTime() {
        return _eventTime;
    }

    public Throwable getException() {
        return _exception;
    }

    public void setException(Throwable exception) {
        _exception = exception;
    }

}
