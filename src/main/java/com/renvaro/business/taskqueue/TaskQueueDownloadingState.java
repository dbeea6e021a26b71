package com.renvaro.business.taskqueue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.GetTaskDataCommsRequest;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.TaskUpdateStatus;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.util.List;

/**
 * Applies the updates received from the task queue. Deleted tasks are abandoned, while new and
 * updated tasks have their data downloaded if needed and then applied. Afterwards it moves on to
 * AcknowledgeTasksState, unless a data download failed, which leaves it in the comms error state
 * to retry.
 */
public class TaskQueueDownloadingState extends TaskQueueState implements Closeable
{
    // ====================================================
    // Constructor
    // ====================================================
    public TaskQueueDownloadingState(List<TaskUpdateInfo> taskUpdates)
    {
        // Record the updates we have
        _taskUpdates = taskUpdates;
    }

    // ====================================================
    // Private Methods
    // ====================================================
    private static Task createTask(TaskUpdateInfo taskUpdate, TaskQueueStateMachine stateMachine)
    {
        // A creation failure is recorded as non-fatal and yields null, so the remaining updates
        // still run.
        try
        {
            return createTask(taskUpdate, stateMachine.getTaskManager());
        }
        catch (TaskCreationFailedException ex)
        {
            stateMachine.nonFatalError(ex);
            return null;
        }
    }

    private static Task createTask(TaskUpdateInfo taskUpdate, TaskManager taskManager) throws TaskCreationFailedException
    {
        Task task;

        //	Create the task from the update information
        try
        {
            task = taskManager.createTask(taskUpdate);
        }
        catch (Exception e)
        {
            // Any exception from the task manager is wrapped with the task id, the form type and
            // the cause's message.
            throw new TaskCreationFailedException(
                    String.format("An error occurred trying to create task Id %1$s of type %2$s: %3$s", taskUpdate.getId().toString(), taskUpdate.getFormTypeId(), e.getMessage()), e);
        }

        return task;
    }

    private void downloadTaskData(TaskQueueStateMachine stateMachine, TaskUpdateInfo taskUpdate) throws TaskUpdateCancelledException, FailedToSaveTaskException
    {
        GetTaskDataCommsRequest request = new GetTaskDataCommsRequest(taskUpdate.getId());

        try
        {
            CommsScheduler.Instance.send(request);

            // Cancellation is checked before success, and it propagates so that process moves to
            // the failed state.
            if (request.getCancelled())
            {
                EventLog.addLogEntry(LogSeverity.Trace, "TaskQueueDownloadingState: request cancelled");
                throw new TaskUpdateCancelledException(ApplicationBase.getGlobalContext().getString(R.string.business_task_update_cancelled));
            }

            if (request.getSucceeded())
            {
                //	The request to get the task data has completed without any exceptions being thrown.
                //	However the data for the task may still not be available from the server.
                if (request.getIsTaskDataAvailable())
                {
                    //	Update the task update information with the task data we have downloaded
                    taskUpdate.setTaskData(request.getTaskData());

                    // Apply the update now that its data is available
                    processTaskUpdate(taskUpdate, stateMachine);

                    EventLog.addLogEntry(LogSeverity.Trace, String.format("TaskQueueDownloadingState: downloaded data for task %1$s", taskUpdate.getId().toString()));
                }
                //	we're not going to start processing the task if we haven't been able to get any data
                else
                {
                EventLog.addLogEntry(LogSeverity.Trace, String.format("TaskQueueDownloadingState: no task data is available for task Id %1$s", taskUpdate.getId().toString()));
            }
        }
        else
        {
            //	failed to get the task data - move to the comms error state
            EventLog.logException(LogSeverity.Error, request.getException(), String.format("TaskQueueDownloadingState: failed to get data for task %1$s", taskUpdate.getId().toString()));

            // One comms error state is kept per downloading state. Later failures only replace its
            // exception, and it returns to this state to retry.
            if (_commsErrorState == null)
            {
                _commsErrorState = new TaskQueueCommsErrorState(request.getException(), this);
            }
            else
            {
                _commsErrorState.setException(request.getException());
            }

            _commsFailed = true;
            stateMachine.
                setState(_commsErrorState);
        }
    }
        finally
        {
            // The request is closed on every path, including cancellation.
            request.close();
        }
    }

    //	Updates the task represented by this Task update info from its task data
    private void processTaskUpdate(TaskUpdateInfo taskUpdate, TaskQueueStateMachine stateMachine) throws FailedToSaveTaskException
    {
        // Statuses other than New and Updated are ignored here.
        if (taskUpdate.getStatus() == TaskUpdateStatus.New)
        {
            Task task = createTask(taskUpdate, stateMachine);

            if (task != null)
            {
                stateMachine.addNewTask(task);
            }
        }
        else if (taskUpdate.getStatus() == TaskUpdateStatus.Updated)
        {
            Task task = stateMachine.getTaskManager().getTask(taskUpdate.getId());

            // An update for a task that is not held locally is skipped.
            if (task != null)
            {
                task.update(taskUpdate);
                stateMachine.addUpdatedTask(task);
            }
        }
    }

    // ====================================================
    // Public Methods
    // ====================================================
    //	The state must ensure that all resources and listeners are closed to
    //	prevent object leaks
    @Override
    public void close()
    {
        // Closing the comms error state wakes it if it is blocked waiting for the connection.
        if (_commsErrorState != null)
        {
            _commsErrorState.close();
            _commsErrorState = null;
        }
    }

    //	Processes the updates received from the task queue by getting the data
    //	for each task where needed and applying the update. Any thrown error fails the state machine.
    @Override
    public boolean process(TaskQueueStateMachine stateMachine)
    {
        try
        {
            Task task;
            _commsFailed = false;

            //	Process each of the updates received from the task queue
            for (TaskUpdateInfo taskUpdate : _taskUpdates)
            {
                EventLog.addLogEntry(LogSeverity.Information, "Task update received for " + taskUpdate.getId());

                //	We add tasks if they're new, delete them if they're marked for deletion,
                //	or update them otherwise
                if (taskUpdate.getStatus() == TaskUpdateStatus.Deleted)
                {
                    //	This task is marked as deleted on the server. If we have it and it is
                    //	still scheduled, abandon it without downloading its data.
                    task = stateMachine.getTaskManager().getTask(taskUpdate.getId());

                    if (task != null)
                    {
                        // Only scheduled tasks are abandoned and counted. Unknown or unscheduled
                        // tasks are left alone, and no data is downloaded.
                        if (task.getIsScheduled())
                        {
                            task.abandon();
                            stateMachine.addDeletedTask(task);
                        }
                    }
                }
                //	The task is either new or changed so we should make sure we download its data and
                //	apply the update
                else
                {
                    // Updates that already carry data are applied without a request.
                    if (taskUpdate.getTaskData() == null)
                    {
                        // Task data has not been downloaded from server yet, so download it now
                        downloadTaskData(stateMachine, taskUpdate);

                        // Stop here so the comms error state is kept and can retry
                        if (_commsFailed)
                        {
                            return super.process(stateMachine);
                        }
                    }
                    else
                    {
                        // Task is already downloaded so process the task update instead
                        processTaskUpdate(taskUpdate, stateMachine);
                    }
                }
            }

            // Set the state to different state as we have processed all the tasks in this state
            stateMachine.setState(new AcknowledgeTasksState());
        }
        catch (Throwable ex)
        {
            // Any throwable, including cancellation and save failures, moves the machine to the
            // failed state.
            stateMachine.setState(new TaskQueueFailedState(ex, this));
        }

        return super.process(stateMachine);
    }

    // ====================================================
    // Private Fields
    // ====================================================
    private List<TaskUpdateInfo> _taskUpdates;
    private TaskQueueCommsErrorState _commsErrorState;
    private boolean _commsFailed;
}
