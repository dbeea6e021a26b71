/*
 * Terminal state that marks the run Cancelled and writes the cancellation message into the shared
 * completion details.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public class ReferenceUpdateCancelledState extends ReferenceUpdateTerminalState {
    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_cancelled);
    }
    
    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails details) {
        // The status is set whatever its earlier value, unlike the deployed state, which only
        // replaces NotSet.
        details.setCompletionStatus(ReferenceUpdateCompletionStatus.Cancelled);
        details.setMessage(ApplicationBase.getGlobalContext().getString(R.string.business_update_cancelled));
    }
}
