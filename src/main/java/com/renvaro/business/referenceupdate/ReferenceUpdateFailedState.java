/*
 * Terminal state that marks the run Failed and carries a failure message and the causing exception
 * into the completion details. The message comes either from a string resource id or as a string.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public class ReferenceUpdateFailedState extends ReferenceUpdateTerminalState {
    private String _message;

    public ReferenceUpdateFailedState(int messageID, Throwable exception, ReferenceUpdateState currentState) {
        this.setException(exception);
        // The resource id is turned into text right away, through the global context.
        _message = ApplicationBase.getGlobalContext().getString(messageID);
    }

    public ReferenceUpdateFailedState(String message, Throwable exception, ReferenceUpdateState currentState) {
        this.setException(exception);
        _message = message;
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_failed);
    }
    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails details) {
        details.setCompletionStatus(ReferenceUpdateCompletionStatus.Failed);
        details.setException(this.getException());
        details.setMessage(_message);
    }
}
