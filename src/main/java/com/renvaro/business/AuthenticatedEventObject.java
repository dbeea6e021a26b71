package com.renvaro.business;

import java.util.EventObject;

/**
 * Event describing the outcome of an authentication attempt.
 * 
 */
public class AuthenticatedEventObject extends EventObject
{
    private static final long serialVersionUID = 3972634521833234138L;

    /**
     * Defaults to success, so the single-argument constructor reports a successful authentication.
     */
    private boolean _succeeded = true;
    private Throwable _exception = null;

    /**
     * Initialises the event
     * 
     * @param source The source of the event
     */
    public AuthenticatedEventObject(final Object source)
    {
        super(source);
    }

    /**
     * Initialises the event
     * 
     * @param source The source of the event
     * @param exception The Exception describing why the authentication has failed.
     */
    public AuthenticatedEventObject(final Object source, final Throwable exception)
    {
        super(source);
        // A null exception counts as success.
        _succeeded = exception == null;
        _exception = exception;
    }

    /**
     * Gets the Exception describing why the authentication has failed.
     * 
     * @return The failure reason
     */
    public Throwable getException()
    {
        return _exception;
    }

    /**
     * Gets a flag indicating whether the authentication was successful
     * 
     * @return true when the authentication was successful; otherwise false
     */
    public boolean getSucceeded()
    {
        return _succeeded;
    }

    /** Sets the exception for the event
     * @param exception The exception
     */
    public void setException(final Throwable exception)
    {
        // This does not change the succeeded flag, so the flag and the exception can disagree.
        _exception = exception;
    }

    /** Sets the status of the authorisation
     * @param succeeded true when the authorisation was success; otherwise false
     */
    public void setSucceeded(final boolean succeeded)
    {
        _succeeded = succeeded;
    }

}
