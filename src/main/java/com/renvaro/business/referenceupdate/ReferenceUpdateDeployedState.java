/*
 * Final state after a deploy, or when no update was applied: it removes the downloads directory,
 * checks reference-data integrity and refreshes the working directory if required, then reports
 * success. Each description change is published as a Description property event, which
 * ReferenceUpdate turns into a progress update. Results passed in mean files were deployed;
 * without them, the final description says all files are up to date.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.FileUtility;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

public class ReferenceUpdateDeployedState
    extends ReferenceUpdateTerminalState implements INotifyPropertyChanged {
    private static final String _tag = ReferenceUpdate.TagPrefix + "DeployedState";
    private NotifyPropertyChangedListenerSupport _listeners =
            new NotifyPropertyChangedListenerSupport();

    /**
     * The starting text matches the cleanup wording because removing the directory is the first
     * step.
     */
    private String _description =
            ApplicationBase.getGlobalContext().getString(R.string.business_removing_old_files);

    /**
     * Null means nothing was deployed; it decides both the cleanup condition and the final
     * description.
     */
    private Collection<UpdateInstructionResult> _results;

    public ReferenceUpdateDeployedState() {
    }

    public ReferenceUpdateDeployedState(Collection<UpdateInstructionResult> results) {
        this();
        _results = results;
    }

    private void deleteDownloadDirectory(ReferenceUpdate context) {
        try {
            File downloadDirectory = ReferenceUpdate.getDownloadsDirectory();

            if (downloadDirectory.exists()) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_deleting_download_directory));
                if (!FileUtility.delete(downloadDirectory, true)) {
                    throw new FileNotFoundException();
                }
            }
        } catch (Throwable ex) {
            EventLog.addLogEntry(_tag, LogSeverity.Error, ApplicationBase.getGlobalContext().getString(R.string.business_delete_download_directory_failed));

            // Only the next state is recorded; process does not stop here and goes on with the
            // integrity steps.
            context.setState(new ReferenceUpdateFailedState(R.string.business_delete_download_directory_failed, ex, this));
        }
    }

    private void onPropertyChanged(String propertyName, Object oldValue, Object newValue) {
        // No event is built when nobody is listening.
        if (_listeners.hasListeners()) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
            
            _listeners.fireEvent(event);
        }
    }

    private void setDescription(int descriptionID) {
        String description = ApplicationBase.getGlobalContext().getString(descriptionID);

        if (description != _description) {
            String previousDescription = _description;

            _description = description;
            onPropertyChanged("Description", previousDescription, _description);
        }
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public boolean process(ReferenceUpdate context) {
        // With no results the directory is always removed; after a deploy it is removed only when
        // the success marker exists.
        if (_results == null) {
            deleteDownloadDirectory(context);
        } else {
            boolean flag;
            flag = ReferenceUpdate.successMarkerFileExists();

            if (flag) {
                deleteDownloadDirectory(context);
            }
        }

        setDescription(R.string.business_verifying_integrity);

        // An IOException from the refresh is only printed, and the success description and status
        // still follow.
        if (ReferenceDataIntegrityUtils.isDirectoryRefreshRequired()) {
            try {
                ReferenceDataIntegrityUtils.refreshWorkingDirectory();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (_results == null) {
            setDescription(R.string.business_all_files_up_to_date);
        } else {
            setDescription(R.string.business_deployed);
        }

        return super.process(context);
    }

    public void registerPropertyChangedListener(PropertyChangedListener listener) {
        _listeners.registerListener(listener);
    }

    @Override
    public void setCompletionDetails(ReferenceUpdateCompletionDetails details) {
        // Keeps any status set by an earlier state, but always replaces the message.
        if (details.getCompletionStatus() == ReferenceUpdateCompletionStatus.NotSet) {
            details.setCompletionStatus(ReferenceUpdateCompletionStatus.Succeeded);
        }
        details.setMessage(ApplicationBase.getGlobalContext().getString(R.string.business_update_succeeded));
    }

    public void unregisterPropertyChangedListener(PropertyChangedListener listener) {
        _listeners.unregisterListener(listener);
    }
}
