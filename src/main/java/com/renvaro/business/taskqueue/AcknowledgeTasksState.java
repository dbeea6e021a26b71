package com.renvaro.business.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;

/**
 * Final synchronisation step: it reports each received task as delivered, then completes the state
 * machine.
 */
class AcknowledgeTasksState extends TaskQueueState implements Closeable
{
    // ====================================================
    // Public Methods
    // ====================================================
    @Override
    public void close()
    {
        // Guarded by _closed, so repeated calls do nothing.
        if (!_closed)
        {
            if (_commsErrorState != null)
            {
                _commsErrorState.close();
                _commsErrorState = null;
            }
            _closed = true;
        }
    }

    @Override
    public boolean process(TaskQueueStateMachine stateMachine)
    {
        EventLog.addLogEntry(LogSeverity.Trace, "TaskQueue AcknowledgeTasksState: Process");

        try
        {
            //	Once we have retrieved the data for each task and processed any add/update/delete
            //	commands returned we must acknowledge to the service that we have received and
            //	processed the data for each task.
            for(Task task : stateMachine.getTasksToAcknowledge())
            {
                // Sends one TaskDelivered event per task, with the working task as JSON and the
                // current time. If a send throws, events already sent stay sent and the remaining
                // tasks get none.
                TaskEventManager.Instance.sendEvent("TaskDelivered", task.getWorkingTask(), task.getWorkingTask().saveToJson().toString(), TaskDataFormat.Json, new DateTime());
            }

            // We have completed synchronising with the task queue
            stateMachine.setCompleted();

            // Only reached when every event was sent. Any throw skips setCompleted and goes to the
            // failed state instead.
            stateMachine.setState(new TaskQueueCompletedState());
        }
        catch (Throwable ex)
        {
            stateMachine.setState(new TaskQueueFailedState(ex, this));
        }

        // The base process runs after the next state has been set, on both paths.
        return super.process(stateMachine);
    }

    // ====================================================
    // Private Fields
    // ====================================================
    private TaskQueueCommsErrorState _commsErrorState;
    private boolean _closed = false;
}
