/*
 * Mutable result of one update run: states fill in status, message, exception, files changed and
 * whether the instructions contained a launch widget. ReferenceUpdate.process returns it.
 */
package com.renvaro.business.referenceupdate;

public class ReferenceUpdateCompletionDetails {
    private String _message = "";
    private Throwable _exception;
    /**
     * The defaults are an empty message and NotSet status; the deployed state only replaces
     * NotSet, so a status set earlier stays.
     */
    private ReferenceUpdateCompletionStatus _status = ReferenceUpdateCompletionStatus.NotSet;
    /**
     * -1 until the deploying state records the number of results.
     */
    private int filesChanged = -1;
    private boolean _containsLaunchWidget;

    public ReferenceUpdateCompletionStatus getCompletionStatus() {
        return _status;
    }

    public Throwable getException() {
        return _exception;
    }

    public int getFilesChanged() {
        return filesChanged;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isContainsLaunchWidget() {
        return _containsLaunchWidget;
    }

    public void setCompletionStatus(ReferenceUpdateCompletionStatus status) {
        _status = status;
    }

    public void setContainsLaunchWidget(boolean containsLaunchWidget) {
        _containsLaunchWidget = containsLaunchWidget;
    }

    public void setException(Throwable exception) {
        _exception = exception;
    }

    public void setFilesChanged(int filesChanged) {
        this.filesChanged = filesChanged;
    }

    public void setMessage(String message) {
        _message = message;
    }
}
