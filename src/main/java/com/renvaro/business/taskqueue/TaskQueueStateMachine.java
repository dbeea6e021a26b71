/*
 * Drives one task queue update as a chain of states, starting with identification. process keeps
 * calling the current state's process until a state returns false or the machine is closed, and
 * each state moves the machine on by calling setState. States record new, updated and deleted
 * tasks and errors in one shared completion details object, which process returns. A terminal
 * state marks that object completed. Any throwable that escapes a state is turned into a failed
 * state, which is run once.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.ListUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class TaskQueueStateMachine implements Closeable {
    private boolean _closed = false;
    private TaskQueueCompletionDetails _completionDetails;
    private boolean _isUserRequestedUpdate;
    private TaskQueueState _state = new TaskQueueIdentificationState();
    private TaskManager _taskManager;

    public TaskQueueStateMachine(TaskManager taskManager){
        _taskManager = taskManager;
        _completionDetails = new TaskQueueCompletionDetails();
    }

    public void addDeletedTask(Task task){
        _completionDetails.addDeletedTask(task);
    }

    public void addNewTask(Task task){
        _completionDetails.addNewTask(task);
    }

    public void addUpdatedTask(Task task){
        _completionDetails.addUpdatedTask(task);
    }

    @Override
    public void close() throws IOException {
        // Keeps the current state from being closed twice; only the state that is current at this
        // moment is closed.
        if (_closed == false) {
            if ((_state != null) && (_state instanceof Closeable)) {
                ((Closeable) _state).close();
            }
        }
        _closed = true;
    }

    public void fatalError(Throwable ex){
        if (ex == null) {
            ex = new TaskQueueUnknownException("Unknown error while processing the TaskQueueStateMachine. This is likely down to a network issue, but no exception was reported.");
            // Resets the stack trace to this call, so the log shows where the missing exception
            // was reported.
            ex.fillInStackTrace();
        }

        EventLog.logException(ex, "TaskQueueStateMachine: Fatal error occurred");
        // The true flag marks the error as fatal; nonFatalError passes false.
        _completionDetails.addException(ex, true);
    }

    public boolean getCompleted(){
        // True once the details' status has left NotSet, for example after a terminal state calls
        // setCompleted.
        return _completionDetails.getCompletionStatus() != TaskUpdateCompletionStatus.NotSet;
    }

    public boolean getIsUserRequestedUpdate(){
        return _isUserRequestedUpdate;
    }

    public TaskManager getTaskManager(){ return _taskManager;}

    public List<Task> getTasksToAcknowledge() {
        for (Task task : _completionDetails.getNewTasks()) {
            EventLog.addLogEntry(LogSeverity.Information, "Acknowledging new task " + task.getTaskQueueId());
        }
        for (Task task : _completionDetails.getUpdatedTasks()) {
            EventLog.addLogEntry(LogSeverity.Information, "Acknowledging updated  task " + task.getTaskQueueId());
        }
        return ListUtility.union(_completionDetails.getNewTasks(),_completionDetails.getUpdatedTasks());
    }

    public void nonFatalError(Throwable ex){
        EventLog.logException(ex, "TaskQueueStateMachine: non-fatal error occurred");
        _completionDetails.addException(ex, false);
    }

    public TaskQueueCompletionDetails process(){
        try {
            // Each pass runs one state, and a state returns true to let the loop go on with
            // whichever state it set.
            while ((_closed == false) && (_state.process(this) == true))
                ;
        }
        catch (Throwable ex) {
            EventLog.logException(ex, String.format("Unhandled exception in state %1$s of TaskQueueStateMachine",
              _state.getClass().getName()));

            // The failed state wraps the state that threw. Its process result is ignored because
            // the machine stops here either way.
            setState(new TaskQueueFailedState(ex, _state));

            _state.process(this);
        }

        return _completionDetails;
    }

    public void setCompleted(){
        _completionDetails.setCompleted();
    }

    public void setIsUserRequestedUpdate(boolean isUserRequestedUpdate){
        _isUserRequestedUpdate = isUserRequestedUpdate;
    }

    public void setState(TaskQueueState state){
        EventLog.addLogEntry(LogSeverity.Trace, "TaskQueueStateMachine: setting state to " + state.getClass().getName());

        _state = state;
    }
}
