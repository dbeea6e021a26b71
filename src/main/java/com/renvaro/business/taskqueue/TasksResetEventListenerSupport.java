/*
 * Adapts the listener-support base to task-queue reset events: fireEvent hands the given
 * EventObject to one listener's onTaskQueueReset callback.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TasksResetEventListenerSupport extends
        EventListenerSupportBase<TasksResetEventListener, EventObject> {
    @Override
    public void fireEvent(TasksResetEventListener tasksResetEventListener, EventObject eventObject) {
        tasksResetEventListener.onTaskQueueReset(eventObject);
    }
}
