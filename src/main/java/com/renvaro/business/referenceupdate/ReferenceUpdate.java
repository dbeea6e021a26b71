/*
 * Drives a reference-data update as a state machine: process picks a starting state, then keeps
 * calling the current state's process method, passing itself, until a state returns false or this
 * object is closed. States move the run forward by calling setState. setState moves
 * property-change listening to the new state, records closeable states for closing later and
 * pushes a progress event to registered listeners. Progress details and a single completion
 * details object live here, so all states write into the same result that process returns. Static
 * getters resolve the working directories under the application data directory on first use.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.beans.PropertyChangeEvent;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class ReferenceUpdate implements PropertyChangedListener, Closeable {
    /**
     * State classes build their log tags from this prefix, for example
     * "ReferenceUpdate.CommsErrorState".
     */
    static final String TagPrefix = "ReferenceUpdate.";
    private static final String _tag = "ReferenceUpdate";
    private static final String _downloadsDirectoryName = "Downloads";
    private static final String _archiveDownloadDirectoryName = "ArchiveDownload";
    private static final String _archiveUnpackDirectoryName = "ArchiveUnpack";
    private static final String _restoreDirectoryName = "Restore";
    /**
     * These directory fields are static and filled on first getter call, so all instances share
     * them and a later change to the data directory is not picked up.
     */
    private static File _downloadsDirectory;
    private static File _archiveDownloadDirectory;
    private static File _archiveUnpackDirectory;
    private static File _restoreDirectory;
    private ReferenceUpdateCompletionDetails _completionDetails = new ReferenceUpdateCompletionDetails();
    private ReferenceFileManager _referenceFileManager;
    private ReferenceUpdateState _state;
    private boolean _closed;
    /**
     * Closeable states entered during the run, in entry order and without duplicates; close works
     * through them from the front.
     */
    private ArrayList<Closeable> _closableStates = new ArrayList<>();
    private ReferenceUpdateUpdatingEventSupport _updatingListeners = new ReferenceUpdateUpdatingEventSupport();
    /**
     * One comms-error state is kept and reused across errors, so repeated errors do not add new
     * entries to _closableStates.
     */
    private ReferenceUpdateCommsErrorState _commsErrorState;
    /**
     * Null until deliverProgressUpdate is first called; getProgressDetails starts from it.
     */
    private ReferenceUpdateProgressDetails lastProgressDetails = null;

    public ReferenceUpdate(ReferenceFileManager manager) {
        _referenceFileManager = manager;
    }

    public static File getArchiveDownloadDirectory() {
        // Built once from the data directory and cached; the other three directory getters follow
        // the same pattern.
        if (_archiveDownloadDirectory == null) {
            _archiveDownloadDirectory = new File(ApplicationBase.getDataDirectory(), _archiveDownloadDirectoryName);
        }
        return _archiveDownloadDirectory;
    }

    public static File getArchiveUnpackDirectory() {
        if (_archiveUnpackDirectory == null) {
            _archiveUnpackDirectory = new File(ApplicationBase.getDataDirectory(), _archiveUnpackDirectoryName);
        }
        return _archiveUnpackDirectory;
    }

    public static File getDownloadsDirectory() {
        if (_downloadsDirectory == null) {
            _downloadsDirectory = new File(ApplicationBase.getDataDirectory(), _downloadsDirectoryName);
        }
        return _downloadsDirectory;
    }

    public static File getRestoreDirectory() {
        if (_restoreDirectory == null) {
            _restoreDirectory = new File(ApplicationBase.getDataDirectory(), _restoreDirectoryName);
        }
        return _restoreDirectory;
    }

    private void setInitialState(boolean forceCleanup) {
        // Cleanup runs when forced or when a success marker from an earlier deploy is still
        // present, so old downloads are removed before identification; otherwise identification
        // starts at once.
        if (!forceCleanup && !successMarkerFileExists()) {
            setState(new ReferenceUpdateIdentificationState());
        } else {
            setState(new ReferenceUpdateCleanupState());
        }
    }

    public static boolean successMarkerFileExists() {
        File markerFile = new File(getDownloadsDirectory(), "DeploySuccessful.txt");
        // Both checks are needed: a directory named DeploySuccessful.txt does not count as the
        // marker.
        return markerFile.exists() && markerFile.isFile();
    }

    public void close() throws IOException {
        if (!_closed) {
            // Each state is removed only after its close returns, so if a close throws, that state
            // stays at index 0 and _closed stays false, and a later call to close tries it again.
            while (_closableStates.size() > 0) {
                _closableStates.get(0).close();
                _closableStates.remove(0);
            }
            // Once set, the loop in process stops before the next state step.
            _closed = true;
        }
    }

    public void deliverProgressUpdate(ReferenceUpdateProgressDetails details) {
        lastProgressDetails = details;
        _updatingListeners.fireEvent(new DataEventObject(this, details));
    }

    public ReferenceUpdateCompletionDetails getCompletionDetails() {
        return _completionDetails;
    }

    public ReferenceFileManager getFileManager() {
        return _referenceFileManager;
    }

    public ReferenceUpdateProgressDetails getProgressDetails() {
        return lastProgressDetails == null ? new ReferenceUpdateProgressDetails(null) : lastProgressDetails.clone();
    }

    public ReferenceFileManager getReferenceFileManager() {
        return _referenceFileManager;
    }

    public void onPropertyChanged(PropertyChangeEvent event) {
        // Only Description changes are forwarded. The message is reread from the current state,
        // and the state may add its own fields before delivery, for example when the deployed
        // state switches to its verifying-integrity text.
        if (event.getPropertyName().equals("Description")) {
            ReferenceUpdateProgressDetails details = getProgressDetails();
            details.setMessage(_state.getDescription());
            _state.updateProgressDetails(details);
            deliverProgressUpdate(details);
        }
    }

    public ReferenceUpdateCompletionDetails process(boolean forceCleanup) {
        String errorMessage;
        setInitialState(forceCleanup);

        try {
            // The loop has no body: all work happens inside _state.process, which normally calls
            // setState for the next step.
            while (!_closed && _state.process(this)) {
                // Carry on
            }
        } catch (Throwable ex) {
            // Any Throwable from a state, errors included, is logged with the failing state's
            // class name; a failed state is then entered and run once outside the loop.
            errorMessage = String.format(ApplicationBase.getGlobalContext()
                .getString(R.string.business_unhandled_reference_update_error), _state.getClass().getName());
            EventLog.logException(_tag, LogSeverity.Error, ex, errorMessage);
            setState(new ReferenceUpdateFailedState(errorMessage, ex, _state));
            _state.process(this);
        }

        // Status is still NotSet here if no state wrote one.
        return _completionDetails;
    }

    public void registerProgressListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingListeners.registerListener(listener);
    }

    public void setCommsErrorState(ReferenceUpdateState previousState) {
        // The first comms error creates the state; later ones only point it at the new previous
        // state, so the same instance is reused.
        if (_commsErrorState == null) {
            _commsErrorState = new ReferenceUpdateCommsErrorState(previousState);
        } else {
            _commsErrorState.setPreviousState(previousState);
        }
        setState(_commsErrorState);
    }
    
    public void setState(ReferenceUpdateState state) {
        ReferenceUpdateProgressDetails details;

        // The old state is unhooked first, so a replaced state can no longer push descriptions
        // into this object.
        if (_state instanceof INotifyPropertyChanged) {
            INotifyPropertyChanged oldState = (INotifyPropertyChanged)_state;
            oldState.unregisterPropertyChangedListener(this);
        }

        EventLog.addLogEntry(_tag, LogSeverity.Trace, "ReferenceUpdate: setting state to " + state.getClass().getName());
        _state = state;
        if (_state instanceof Closeable) {
            Closeable closeableState = (Closeable)state;

            // The contains check keeps the reused comms-error state from being added twice.
            if (!_closableStates.contains(closeableState)) {
                _closableStates.add((Closeable)_state);
            }
        }

        if (_state instanceof INotifyPropertyChanged) {
            INotifyPropertyChanged newState = (INotifyPropertyChanged)_state;
            newState.registerPropertyChangedListener(this);
        }

        // Every transition publishes the new state's description to listeners; unlike
        // deliverProgressUpdate, this does not change lastProgressDetails.
        details = getProgressDetails();
        details.setMessage(_state.getDescription());
        _state.updateProgressDetails(details);
        _updatingListeners.fireEvent(new DataEventObject(this, details));
    }

    public void unregisterProgressListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingListeners.unregisterListener(listener);
    }
}
