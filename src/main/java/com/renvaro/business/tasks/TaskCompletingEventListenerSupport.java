/*
 * Adapts the listener-support base to task-completing events: fireEvent forwards the plain
 * EventObject to one listener's onTaskCompleting callback.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskCompletingEventListenerSupport extends
        EventListenerSupportBase<TaskCompletingEventListener, EventObject> {
    @Override
    public void fireEvent(TaskCompletingEventListener listener, EventObject data) {
        listener.onTaskCompleting(data);
    }
}
