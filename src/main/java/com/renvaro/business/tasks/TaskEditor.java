/*
 * Wraps one Task and exposes setters for fields such as name, status, queue id, user names, flags
 * and navigation history. Each method forwards straight to the wrapped Task with no checks of its
 * own. Any failure, such as a save or navigation-history error, comes from the Task.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;

import java.util.ArrayList;
import java.util.UUID;

public class TaskEditor {
    /**
     * The single task that every method reads or writes; only the constructor sets it.
     */
    private Task task;

    public TaskEditor(Task task) {
        this.task = task;
    }

    public ArrayList<TaskFlag> getFlags() {
        return task.getFlags();
    }

    public Task getTask() {
        return task;
    }

    public void setCreatedAt(DateTime value) {
        task.setCreatedAt(value);
    }

    public void setFormTypeId(UUID formTypeId) {
        task.setFormTypeId(formTypeId);
    }

    public void setMandatory(boolean value) {
        task.setMandatory(value);
    }

    public void setName(String value) {
        task.setName(value);
    }

    public void setNavigationHistory(INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException {
        // Any FailedToStoreNavigationHistoryException raised by the task passes straight through
        // to the caller.
        task.setNavigationHistory(navigationHistory);
    }

    public void setScheduled(boolean value) {
        task.setScheduled(value);
    }

    public void setStatus(TaskStatus value) throws FailedToSaveTaskException {
        // Goes through the task's setStatusViaEditor, which can raise FailedToSaveTaskException;
        // setStatusInternal below takes a different route.
        task.setStatusViaEditor(value);
    }

    public void setStatusInternal(TaskStatus value) {
        // Forwards to the task's setStatusInternal, which declares no checked exception, so
        // callers have nothing to catch on this path.
        task.setStatusInternal(value);
    }

    public void setTaskQueueId(UUID taskQueueId) {
        task.setTaskQueueId(taskQueueId);
    }

    public void setUserDisplayName(String value) {
        task.setUserDisplayName(value);
    }

    public void setUserName(String value) {
        task.setUserName(value);
    }
}
