/*
 * Adapts the listener-support base to completion-error events: fireEvent forwards the plain
 * EventObject to one listener's onTaskCompletionError callback.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskErrorCompletingEventListenerSupport extends
        EventListenerSupportBase<TaskErrorCompletingEventListener, EventObject> {
    @Override
    public void fireEvent(TaskErrorCompletingEventListener listener, EventObject data) {
        listener.onTaskCompletionError(data);
    }
}
