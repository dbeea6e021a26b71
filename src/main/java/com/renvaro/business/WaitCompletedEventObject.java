package com.renvaro.business;

import java.util.EventObject;

/**
 * Event data raised when a wait finishes, reporting whether it succeeded and, if not, why.
 */
public class WaitCompletedEventObject extends EventObject {
    private static final long serialVersionUID = 2799549468041460299L;
    private boolean _succeeded = true;
    private Throwable _exception = null;

    /**
     * This constructor always reports success with no exception.
     */
    public WaitCompletedEventObject(Object source) {
        super(source);

        _succeeded = true;
    }

    /**
     * Success is derived from the exception: null means success, any exception means failure. The
     * setters can later change either field independently.
     */
    public WaitCompletedEventObject(Object source, Throwable exception) {
        super(source);

        _succeeded = exception == null;
        _exception = exception;
    }

    /**
     * Gets the exception that caused the wait to fail.
     *
     * @return NULL or the exception if one occurred.
     */
    public Throwable getException() {
        return _exception;
    }

    /**
     * Gets a value indicating whether the wait succeeded.
     *
     * @return true if the wait succeeded, false if not.
     */
    public boolean getSucceeded() {
        return _succeeded;
    }

    /**
     * Specifies the exception that caused the wait to fail.
     *
     * @param value NULL or the exception, if one occurred.
     */
    public void setException(Throwable value) {
        _exception = value;
    }

    /**
     * Specifies a value indicating whether the wait succeeded.
     *
     * @param value true if the wait succeeded, false if not.
     */
    public void setSucceeded(boolean value) {
        _succeeded = value;
    }
}
