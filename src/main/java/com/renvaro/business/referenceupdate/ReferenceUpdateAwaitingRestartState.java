/*
 * Terminal state used when deployed files could not all be applied; it reports RequiresRestart
 * with the files-in-use message.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

class ReferenceUpdateAwaitingRestartState extends ReferenceUpdateTerminalState {
    public ReferenceUpdateAwaitingRestartState() {
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_awaiting_restart);
    }

    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails details) {
        // Status and message are both overwritten, whatever an earlier state set.
        details.setCompletionStatus(ReferenceUpdateCompletionStatus.RequiresRestart);
        details.setMessage(ApplicationBase.getGlobalContext().getString(R.string.business_files_in_use));
    }
}
