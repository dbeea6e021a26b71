/*
 * Adapts the listener-support base to task-completed events: fireEvent forwards the plain
 * EventObject to one listener's onTaskCompleted callback.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskCompletedEventListenerSupport extends
        EventListenerSupportBase<TaskCompletedEventListener, EventObject> {
    @Override
    public void fireEvent(TaskCompletedEventListener listener, EventObject data) {
        listener.onTaskCompleted(data);
    }
}
