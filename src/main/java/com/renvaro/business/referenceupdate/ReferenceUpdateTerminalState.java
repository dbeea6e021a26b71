/*
 * Final state of a Reference Update. process copies the update's completion details into the
 * subclass through setCompletionDetails and returns false. Success depends only on whether
 * setException recorded a non-null exception.
 */
package com.renvaro.business.referenceupdate;

/**
 * Describes the end state of a completed Reference Update.
 */
public abstract class ReferenceUpdateTerminalState extends ReferenceUpdateState {
    private Throwable _exception;

    public Throwable getException() {
        return _exception;
    }

    public boolean getSucceeded() {
        // True until setException receives a non-null value; passing null again restores success.
        return _exception == null;
    }

    @Override
    public boolean process(ReferenceUpdate update) {
        setCompletionDetails(update.getCompletionDetails());

        // Returns false where the base ReferenceUpdateState returns true.
        return false;
    }

    public abstract void setCompletionDetails(ReferenceUpdateCompletionDetails details);

    public void setException(Throwable exception) {
        _exception = exception;
    }
}
