/*
 * Runs task queue updates one at a time on a pooled background thread and reports them to
 * listeners. While idle, synchroniseTasks starts a worker; while a worker runs, it stores at most
 * one pending request. The worker runs a fresh state machine for each request and keeps taking the
 * pending request until none is left, then returns to Idle. The state and the pending request
 * change under one lock, and the last details and retrieval time are kept for readers on other
 * threads.
 */
package com.renvaro.business.taskqueue;

import org.joda.time.DateTime;

import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskCompletedEventListener;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.EventObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskUpdateScheduler {

    public class TaskUpdateRequest
    {
        private final boolean _isUserRequested;

        public TaskUpdateRequest(boolean isUserRequested)
        {
            _isUserRequested = isUserRequested;
        }

        public boolean isUserRequested()
        {
            return _isUserRequested;
        }
    }

    public enum State
    {
        Idle,
        Processing
    }

    private ExecutorService _threadPool = Executors.newCachedThreadPool();
    private volatile DateTime _lastRetrieved;
    private volatile TaskQueueCompletionDetails _lastUpdateDetails;

    private Object _lockObject = new Object();
    /**
     * Holds at most one queued request; it is set back to null whenever a worker takes it.
     */
    private TaskUpdateRequest _pendingRequest;
    private volatile State _state = State.Idle;
    private TaskUpdateCompletedListenerSupport _updatedEventSupport = new TaskUpdateCompletedListenerSupport();
    private TaskUpdatingEventListenerSupport _updatingEventSupport = new TaskUpdatingEventListenerSupport();
    private TasksResetEventListenerSupport _resetEventSupport = new TasksResetEventListenerSupport();
    private TaskManager _taskManager;

    public TaskUpdateScheduler() {
        _taskManager = new TaskManager();
    }

    private void onUpdateCompleted(){
        if(_updatedEventSupport.hasListeners()) {
            // Sends the latest stored details, so when updateTasksAfterFormChange calls this,
            // listeners get the last update's details again.
            _updatedEventSupport.fireEvent(new DataEventObject<TaskQueueCompletionDetails>(this, _lastUpdateDetails));
        }
    }

    private void onUpdating()
    {
        if (_updatingEventSupport.hasListeners())
        {
            _updatingEventSupport.fireEvent(new EventObject(this));
        }
    }

    private void processUpdateRequests(TaskUpdateRequest request)
    {
        while (true)
        {
            try
            {
                // Updating listeners are told before every request, including pending ones picked
                // up by this loop.
                onUpdating();

                updateTasks(request.isUserRequested());
            }
            catch (RuntimeException e)
            {
                // On failure the pending request is not lost: the state goes back to Idle, the
                // pending request gets a fresh worker (which sets Processing again), and this
                // thread rethrows, ending its own loop.
                synchronized (_lockObject)
                {
                    TaskUpdateRequest failedNext = _pendingRequest;
                    _pendingRequest = null;
                    _state = State.Idle;

                    if (failedNext != null)
                    {
                        startProcessingThread(failedNext);
                    }
                }
                throw e;
            }

            TaskUpdateRequest nextRequest = null;

            synchronized (_lockObject)
            {
                nextRequest = _pendingRequest;
                _pendingRequest = null;

                // Returning to Idle inside the lock pairs with synchroniseTasks: a request that
                // arrives now is either taken here or finds the scheduler Idle and starts a new
                // worker.
                if (nextRequest == null)
                {
                    _state = State.Idle;
                    return;
                }
            }

            request = nextRequest;
        }
    }

    private void startProcessingThread(final TaskUpdateRequest request)
    {
        // Both callers hold _lockObject here, so the state change and the queued request stay
        // consistent with each other.
        _state = State.Processing;

        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                processUpdateRequests(request);
            }
        });
    }

    private void updateTasks(boolean isUserRequestedUpdate) {
        TaskQueueStateMachine machine = new TaskQueueStateMachine(_taskManager);
        try {
            machine.setIsUserRequestedUpdate(isUserRequestedUpdate);

            EventLog.addLogEntry(LogSeverity.Information, "Starting task state machine " + machine.hashCode());

            _lastUpdateDetails = machine.process();

            // Only statuses whose value is at least PartialSuccess's advance the last-retrieved
            // time; lower ones keep the previous time.
            if(_lastUpdateDetails.getCompletionStatus().value() >= TaskUpdateCompletionStatus.PartialSuccess.value())
                _lastRetrieved = new DateTime();

            onUpdateCompleted();
        }
        finally
        {
            // The machine is closed on every path, including when process or a listener throws; an
            // IOException from close is dropped.
            try {
                machine.close();
                EventLog.addLogEntry(LogSeverity.Information, "Done with task state machine " + machine.hashCode());
            } catch (IOException e) {
            }
        }
    }

    public DateTime getLastRetrieved(){
        return _lastRetrieved;
    }

    public TaskQueueCompletionDetails getLatestUpdateDetails(){
        return _lastUpdateDetails;
    }

    public TaskManager getTaskManager(){
        return _taskManager;
    }

    public boolean isUpdateInProgress(){
        return _state == State.Processing;
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskManager.registerTaskCompletedListener(listener);
    }

    public void registerTaskUpdatedListener(TaskUpdateCompletedListener listener){
        _updatedEventSupport.registerListener(listener);
    }

    public void registerTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _updatingEventSupport.registerListener(listener);
    }

    public void registerTasksResetListener(TasksResetEventListener listener) {
        _resetEventSupport.registerListener(listener);
    }

    public void synchroniseTasks(boolean isUserRequestedUpdate){
        synchronized(_lockObject){
            // Example: calls A, B and C arrive in that order while idle. A starts a worker, B
            // becomes pending, and C is dropped because B is already waiting, so B's user-request
            // flag is the one kept.
            if(_state == State.Idle){
                startProcessingThread(new TaskUpdateRequest(isUserRequestedUpdate));
            }
            else if(_pendingRequest == null) {
                _pendingRequest = new TaskUpdateRequest(isUserRequestedUpdate);
            }
        }
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskManager.unregisterTaskCompletedListener(listener);
    }

    public void unregisterTaskUpdatedListener(TaskUpdateCompletedListener listener){
        _updatedEventSupport.unregisterListener(listener);
    }


    public void unregisterTaskUpdatingListener(TaskUpdatingEventListener listener) {
        _updatingEventSupport.unregisterListener(listener);
    }

    public void unregisterTasksResetListener(TasksResetEventListener listener) {
        _resetEventSupport.unregisterListener(listener);
    }

    public void updateTasksAfterFormChange(){
        boolean changesMade = false;

        // Every task is visited even after one reports a change, because each call applies the
        // form change to its own task.
        for(Task aTask : getTaskManager().getAllTasks()){
            boolean formManagerChanged = aTask.updateTaskAfterFormChange();
            if(formManagerChanged && !changesMade)
                changesMade = true;
        }
        if( changesMade )
            onUpdateCompleted();
    }

    public void wipeTasksFromOldServiceOrUser()
    {
        _taskManager.wipeTasksFromOldServiceOrUser();
        // Reset listeners are told only after the manager has wiped its tasks.
        _resetEventSupport.fireEvent(new EventObject(this));
    }
}
