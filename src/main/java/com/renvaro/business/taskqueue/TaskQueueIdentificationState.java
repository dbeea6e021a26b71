/*
 * Runs the first step of a task queue update by sending one identify-tasks request, built from the
 * machine's task manager and user-request flag, and then choosing the machine's next state from
 * the outcome. Success with updates leads to downloading, and success with none leads to
 * completion. A failed request leads to a comms error state that this object keeps and reuses.
 * Cancellation, or any exception thrown along the way, leads to a failed state. close releases the
 * kept comms error state.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.IdentifyTasksCommsRequest;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.util.List;

class TaskQueueIdentificationState extends TaskQueueState implements Closeable {
    private static final String _tag = "TaskQueueIdentificationState";
    /**
     * Created on the first failed request and reused on later ones, with only its exception
     * replaced; close releases it.
     */
    private TaskQueueCommsErrorState _commsErrorState;

    @Override
    public boolean process(TaskQueueStateMachine machine){
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: Process");
        try {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: identifying tasks");

            IdentifyTasksCommsRequest commsRequest = new IdentifyTasksCommsRequest(
              machine.getTaskManager(), machine.getIsUserRequestedUpdate());

            try {
                CommsScheduler.Instance.send(commsRequest);

                // Cancellation is checked before success and turned into an exception, so the
                // outer catch routes it to the failed state like any other error.
                if (commsRequest.getCancelled()) {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: request cancelled");

                        throw new TaskUpdateCancelledException(
                          ApplicationBase.getGlobalContext().getString(R.string.business_task_update_cancelled));
                    }

                if (commsRequest.getSucceeded()) {
                    List<TaskUpdateInfo> taskUpdates = commsRequest.getTaskUpdates();
                    // A null list and an empty list are treated alike: both end the update as
                    // completed with nothing to download.
                    if (taskUpdates != null && taskUpdates.size() > 0) {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format(
                          "TaskQueueIdentificationState: Identified and downloaded %1$s task updates", taskUpdates.size()));
                        machine.setState(new TaskQueueDownloadingState(taskUpdates));
                    }
                    else {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskQueueIdentificationState: no task updates");
                        machine.setState(new TaskQueueCompletedState());
                    }
                }
                else {
                    if (commsRequest.getException() == null){
                        EventLog.addLogEntry(_tag, LogSeverity.Error, "TaskQueueIdentificationState: failed to get task updates (NO EXCEPTION SUPPLIED)");
                    }
                    else {
                        EventLog.logException(_tag, LogSeverity.Error, commsRequest.getException(), "TaskQueueIdentificationState: failed to get task updates");
                    }

                    if (_commsErrorState == null)
                        _commsErrorState = new TaskQueueCommsErrorState(commsRequest.getException(), this);
                    else
                        _commsErrorState.setException(commsRequest.getException());

                    machine.setState(_commsErrorState);
                }
            }
            finally {
                // Runs on every path, including the cancellation throw, so the request is closed
                // before the outer catch sets the failed state.
                commsRequest.close();
            }
        }
        catch (Exception ex) {
            machine.setState(new TaskQueueFailedState(ex, this));
        }
        // The base implementation returns true, so the machine's loop goes on to run whichever
        // state was just set.
        return super.process(machine);
    }

    @Override
    public void close() {
        if (_commsErrorState != null) {
            _commsErrorState.close();
            _commsErrorState = null;
        }
    }
}
