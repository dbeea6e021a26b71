package com.renvaro.business.taskqueue;

import com.renvaro.business.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the outcome of one synchronisation: new, updated and deleted tasks plus errors. The
 * status stays NotSet until setCompleted is called.
 */
public class TaskQueueCompletionDetails
{
    // ====================================================
    // Public Methods
    // ====================================================
    public TaskQueueCompletionDetails()
    {
        _tasks = new ArrayList<Task>();
        _updatedTasks = new ArrayList<Task>();
        _errors = new ArrayList<Throwable>();
        _completionStatus = TaskUpdateCompletionStatus.NotSet;
    }

    /// <summary>
    /// Record a task deleted during the update operation
    /// </summary>
    /// <param name="task">The task that was deleted</param>
    public void addDeletedTask(Task task)
    {
        // We don't need anything more than the count of deleted tasks
        _deletedTaskCount++;
    }

    /**
     * Every exception is kept. A single fatal one makes setCompleted report Failed, whatever else
     * was recorded.
     */
    public void addException(Throwable exception, boolean isFatal)
    {
        _errors.add(exception);

        if (isFatal)
        {
            _fatalErrorOccurred = true;
        }
    }

    //	Add the details of a new task created during the update operation
    public void addNewTask(Task task)
    {
        _tasks.add(task);
    }

    //	Add the details of an existing task that was updated during the update operation
    public void addUpdatedTask(Task task)
    {
        _updatedTasks.add(task);
    }

    //	Get the completion status of the task queue synchronisation
    public TaskUpdateCompletionStatus getCompletionStatus()
    {
        return _completionStatus;
    }

    public int getDeletedTasksCount()   { return _deletedTaskCount; }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<Throwable> getErrors() { return _errors; }

    //	Get the details of the tasks that were created during the update operation
    public List<Task> getNewTasks()    { return _tasks; }
    public int getNewTasksCount()      { return _tasks.size(); }

    public List<Task> getUpdatedTasks()   { return _updatedTasks; }
    public int getUpdatedTasksCount() { return _updatedTasks.size(); }

    //	Has the update operation added new tasks?
    public boolean hasNewTasks()      { return _tasks != null && _tasks.size() > 0; }

    /**
     * Any fatal error gives Failed. Otherwise no errors gives Succeeded, and any non-fatal errors
     * give PartialSuccess. For example, two non-fatal errors give PartialSuccess.
     */
    public void setCompleted()
    {
        if (!_fatalErrorOccurred)
        {
            if (_errors.size()==0)
            {
                _completionStatus = TaskUpdateCompletionStatus.Succeeded;
            }
            else
            {
                //  We got there but one or more exceptions were caught
                _completionStatus = TaskUpdateCompletionStatus.PartialSuccess;
            }
        }
        else
        {
            _completionStatus = TaskUpdateCompletionStatus.Failed;
        }
    }

    // ====================================================
    // Private Fields
    // ====================================================
    private int _deletedTaskCount;
    private ArrayList<Task>_tasks;
    private ArrayList<Task>_updatedTasks;
    private TaskUpdateCompletionStatus _completionStatus;
    private ArrayList<Throwable>_errors;
    private boolean _fatalErrorOccurred;
}
