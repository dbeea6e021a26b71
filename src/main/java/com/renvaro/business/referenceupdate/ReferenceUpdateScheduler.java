/*
 * Runs reference data updates one at a time on a background thread and forwards their progress and
 * completion to registered listeners. synchroniseReferenceData() starts a worker when the state is
 * Idle; while one is running it stores at most one pending request, and further requests are
 * dropped until that one is taken. The worker runs an update, then, under the same lock, either
 * takes the pending request and loops or sets the state back to Idle. Progress from each
 * ReferenceUpdate comes back through onReferenceUpdateUpdating(), is kept as the last status, and
 * is re-fired to the updating listeners.
 */
package com.renvaro.business.referenceupdate;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ReferenceUpdateScheduler implements ReferenceUpdateUpdatingEventListener {
    private static final String _tag = "ReferenceUpdate.Scheduler";

    /**
     * A single cached pool is shared by all instances, and a thread is used for each processing
     * run.
     */
    private static final ExecutorService _threadPool = Executors.newCachedThreadPool();

    /**
     * Set only when an update finishes with Succeeded.
     */
    private DateTime _lastRetrieved;

    /**
     * Cleared at the start of each update, so it reads null while one is running.
     */
    private ReferenceUpdateCompletionDetails _latestDetails;
    /**
     * Holds at most one queued request; while it is set, the forceRestart flag of later requests
     * is ignored.
     */
    private ReferenceUpdateRequest _pendingRequest;
    private ReferenceUpdateCompletedEventSupport _completedEventSupport = new ReferenceUpdateCompletedEventSupport();
    private ReferenceUpdateUpdatingEventSupport _updatingEventSupport = new ReferenceUpdateUpdatingEventSupport();

    /**
     * Guards the change between Idle and Processing and the handover of the pending request.
     */
    private Object _lockObject = new Object();

    private ReferenceUpdateProgressDetails lastProgressDetails = null;
    private State _state;
    private ReferenceFileManager _fileManager;

    /**
     * Fires a new, empty details object and leaves the stored latest details unchanged.
     */
    public void fireCompletionEvent() {
        if (_completedEventSupport.hasListeners()) {
            _completedEventSupport.fireEvent(new ReferenceUpdateCompletionDetails());
        }
    }

    public ReferenceFileManager getFileManager() {
        return _fileManager;
    }

    public ReferenceUpdateCompletionDetails getLastCompletionDetails() {
        return _latestDetails;
    }

    public DateTime getLastRetrieved() {
        return _lastRetrieved;
    }

    public String getStatusMessage() {
        // Starts as the "not checked" message set in the constructor.
        ReferenceUpdateProgressDetails progressDetails = lastProgressDetails;
        return progressDetails == null ? null : progressDetails.getMessage();
    }

    public boolean isUpdateInProgress() {
        // Read without taking the lock.
        return _state == State.Processing;
    }

    @Override
    public void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> args) {
        updateStatus(args.getData());
    }

    public void registerCompletedListener(ReferenceUpdateCompletedEventListener listener) {
        _completedEventSupport.registerListener(listener);
    }

    public void registerUpdatingListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingEventSupport.registerListener(listener);
    }

    public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        _fileManager.removeReferenceUpdateFileFilter(filter);
    }

    public void unregisterCompletedListener(ReferenceUpdateCompletedEventListener listener) {
        _completedEventSupport.unregisterListener(listener);
    }

    public void unregisterUpdatingListener(ReferenceUpdateUpdatingEventListener listener) {
        _updatingEventSupport.unregisterListener(listener);
    }

    private void updateStatus(int messageId) {
        String message = ApplicationBase.getGlobalContext().getString(messageId);
        updateStatus(new ReferenceUpdateProgressDetails(message));
    }

    public class ReferenceUpdateRequest {
        public ReferenceUpdateRequest(boolean forceRestart) {
            _forceRestart = forceRestart;
        }

        public boolean getForceRestart() {
            return _forceRestart;
        }

        private boolean _forceRestart;
    }

    public enum State {
        Idle,
        Processing
    }

    public void synchroniseReferenceData() {
        synchroniseReferenceData(false);
    }

    /**
     * For example, a call during a run stores a request; a second call during the same run is
     * dropped, and the stored one runs once the current update ends.
     */
    public void synchroniseReferenceData(boolean forceRestart) {
        synchronized (_lockObject) {
            if (_state == State.Idle) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, ApplicationBase.getGlobalContext().getString(R.string.business_synchronise_ref_data));
                startProcessingThread(new ReferenceUpdateRequest(forceRestart));
            } else if (_pendingRequest == null) {
                _pendingRequest = new ReferenceUpdateRequest(forceRestart);
            }
        }
    }

    private void updateStatus(ReferenceUpdateProgressDetails progressDetails) {
        lastProgressDetails = progressDetails;
        onUpdating(progressDetails);
    }

    public ReferenceUpdateScheduler() {
        lastProgressDetails = new ReferenceUpdateProgressDetails(ApplicationBase.getGlobalContext().getString(R.string.business_ref_update_not_checked));
        _state = State.Idle;
        _fileManager = new ReferenceFileManager();
    }

    private void onUpdateCompleted(ReferenceUpdateCompletionDetails completedArgs) {
        _latestDetails = completedArgs;
        if (_completedEventSupport.hasListeners()) {
            _completedEventSupport.fireEvent(completedArgs);
        }
    }

    private void onUpdating(ReferenceUpdateProgressDetails progressDetails) {
        if (_updatingEventSupport.hasListeners()) {
            _updatingEventSupport.fireEvent(new DataEventObject<>(this, progressDetails));
        }
    }

    /**
     * Loops until no pending request is left, so requests arriving during a run are handled on the
     * same thread.
     */
    private void processUpdateRequests(final ReferenceUpdateRequest request) {

        ReferenceUpdateRequest currentRequest = request;

        // keep looping until no more (this is set when there are multiple events to process).
        while (true) {
            try {
                updateStatus(R.string.business_updating_reference_files);
                updateReferenceData(currentRequest.getForceRestart());
            } catch (Throwable e) {
                EventLog
                        .logException(
                                _tag,
                                LogSeverity.Error,
                                e,
                                ApplicationBase.getGlobalContext().getString(
                                        R.string.business_error_ref_update));
            }

            // Checking for a pending request and returning to Idle happen under the caller's lock,
            // so a new request is either picked up here or finds the state Idle and starts a new
            // thread.
            synchronized (_lockObject) {
                currentRequest = _pendingRequest;
                _pendingRequest = null;

                if (currentRequest == null) {
                    _state = State.Idle;
                    break;
                }
            }
        }

    }

    private void startProcessingThread(final ReferenceUpdateRequest request) {
        // The state is set before the task is submitted, and since callers hold the lock, a second
        // call sees Processing.
        _state = State.Processing;
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                processUpdateRequests(request);
            }
        });
    }

    /**
     * Runs one ReferenceUpdate to completion with this scheduler registered as its progress
     * listener, then stores the outcome and notifies completion listeners; the update is closed in
     * every case, and an IOException from close is ignored.
     */
    private void updateReferenceData(boolean forceRestart) {
        LogSeverity logLevel = LogSeverity.Trace;
        EventLog.addLogEntry(_tag, logLevel, ApplicationBase.getGlobalContext().getString(R.string.business_starting_ref_update));

        ReferenceUpdate update = new ReferenceUpdate(_fileManager);
        try {
            _latestDetails = null;

            update.registerProgressListener(this);
            ReferenceUpdateCompletionDetails completionDetails;
            try {
                completionDetails = update.process(forceRestart);
            } finally {
                // Unregistered even if process() throws, so a finished update stops sending
                // progress here.
                update.unregisterProgressListener(this);
            }
            _latestDetails = completionDetails;

            if (completionDetails.getCompletionStatus() == ReferenceUpdateCompletionStatus.Succeeded) {
                _lastRetrieved = new DateTime();
            }

            EventLog.addLogEntry(_tag, logLevel, String.format(
                    ApplicationBase.getGlobalContext().getString(R.string.business_ref_update_completed),
                    completionDetails.getCompletionStatus()
                            .name(), completionDetails.getMessage()));

            if (completionDetails.getException() != null) {
                EventLog.logException(_tag, completionDetails.getException());
            }

            onUpdateCompleted(completionDetails);
        } finally {
            try {
                update.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }
    }

    public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        _fileManager.addReferenceUpdateFileFilter(filter);
    }
}
