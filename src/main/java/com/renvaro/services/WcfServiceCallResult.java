/*
 * A mutable holder for a call's outcome: the result, an exception, a success flag and the caller's
 * state, all filled in through setters.
 */
package com.renvaro.services;

public class WcfServiceCallResult<TResult> {

    private Throwable _exception;
    private Object _state;
    /**
     * Stays false until setSucceeded is called, so a result built with only a value still reads as
     * not succeeded.
     */
    private boolean _succeeded = false;
    private TResult _result;

    public Throwable getException() {
        return _exception;
    }

    public TResult getResult() {
        return _result;
    }

    public boolean getSucceeded() {
        return _succeeded;
    }

    public Object getUserState() {
        return _state;
    }

    public void setException(Throwable exception) {
        _exception = exception;
    }

    public void setResult(TResult result) {
        _result = result;
    }

    public void setSucceeded(boolean value) {
        _succeeded = value;
    }

    public void setUserState(Object state) {
        _state = state;
    }

    public WcfServiceCallResult() {
    }

    public WcfServiceCallResult(TResult result) {
        _result = result;
    }
}
