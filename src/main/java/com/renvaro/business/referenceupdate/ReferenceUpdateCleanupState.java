/*
 * Removes the downloads directory left by an earlier run through FileUtility, then hands over to
 * identification. A false return from the delete is turned into a FileNotFoundException, so it
 * takes the same path as a thrown one and enters the failed state with the delete-failed message.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.FileNotFoundException;

class ReferenceUpdateCleanupState extends ReferenceUpdateState {
    private static final String _tag = ReferenceUpdate.TagPrefix + "UpdateState";

    public ReferenceUpdateCleanupState() {
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_removing_old_files);
    }

    @Override
    public boolean process(ReferenceUpdate context) {
        try {
            File downloadDirectory = ReferenceUpdate.getDownloadsDirectory();

            // A missing directory needs no deleting, and the run moves straight on to
            // identification.
            if (downloadDirectory.exists()) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_deleting_download_directory));
                if (!FileUtility.delete(downloadDirectory, true)) {
                    // Thrown only to reach the catch below, which switches to the failed state.
                    throw new FileNotFoundException();
                }
            }

            context.setState(new ReferenceUpdateIdentificationState());
        } catch (FileNotFoundException e) {
            EventLog.addLogEntry(_tag, LogSeverity.Error, ApplicationBase.getGlobalContext().getString(R.string.business_delete_download_directory_failed));
            context.setState(new ReferenceUpdateFailedState(R.string.business_delete_download_directory_failed, e, this));
        }

        // The next state has already been set; the driving loop continues or stops on the base
        // class's return value.
        return super.process(context);
    }

}
