package com.renvaro.business;

import java.util.EventObject;

/**
 * The event data reporting whether an action succeeded.
 */
public class StatusChangedEventObject extends EventObject {
    private static final long serialVersionUID = 6496720263331456824L;
    private boolean _succeeded = true;
    private Throwable _exception = null;

    /**
     * This constructor always reports success with no exception.
     */
    public StatusChangedEventObject(Object source) {
        super(source);

        _succeeded = true;
    }

    /**
     * Success is derived from the exception: null gives a successful event, any exception a failed
     * one. The setters below can later change either field independently.
     */
    public StatusChangedEventObject(Object source, Throwable exception) {
        super(source);

        _succeeded = exception == null;
        _exception = exception;
    }

    /**
     * Gets the exception that caused the action to fail.
     *
     * @return NULL or the exception if one occurred.
     */
    public Throwable getException() {
        return _exception;
    }

    /**
     * Gets a value indicating whether the action succeeded.
     *
     * @return true if the action succeeded, false if not.
     */
    public boolean getSucceeded() {
        return _succeeded;
    }

    /**
     * Specifies the exception that caused the action to fail.
     *
     * @param value NULL or the exception, if one occurred.
     */
    public void setException(Throwable value) {
        this._exception = value;
    }

    /**
     * Specifies a value indicating whether the action succeeded.
     *
     * @param value true if the action succeeded, false if not.
     */
    public void setSucceeded(boolean value) {
        this._succeeded = value;
    }
}
