/*
 * Converts tasks to and from text for a single TaskDataFormat. Task, TaskWithData and WorkingTask
 * each have their own save method. Loading either fills an existing TaskEditor or builds a new
 * TaskWithData. Failures surface as checked exceptions specific to saving, loading or storing
 * navigation history.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.services.taskqueue.TaskDataFormat;

/**
 * Turns tasks into their stored text form and back (JsonTaskStorage).
 */
public interface ITaskStorage {

    INavigationHistory createEmptyNavigationHistory();

    TaskDataFormat getTaskDataFormat();

    String getTaskWithDataAsString(TaskWithData task) throws FailedToSaveTaskException;

    String saveAsString(Task task) throws FailedToSaveTaskException;

    String saveAsString(TaskWithData taskData) throws FailedToSaveTaskException;

    String getWorkingTaskAsString(WorkingTask task) throws FailedToSaveTaskException;

    /**
     * Fills the given TaskEditor from the stored text instead of returning a new object.
     */
    void loadTask(TaskEditor task, String taskContent) throws FailedToLoadTaskException;

    TaskWithData loadTaskWithData(String taskContent) throws FailedToLoadTaskException;

    /**
     * Works on stored text, not a loaded task: it returns new text with one property set to value.
     */
    String replacePropertyValueForTask(String jsonData, String propertyName, String value)
            throws FailedToSaveTaskException;

    void setNavigationHistory(Task task, INavigationHistory navigationHistory)
            throws FailedToStoreNavigationHistoryException;
}
