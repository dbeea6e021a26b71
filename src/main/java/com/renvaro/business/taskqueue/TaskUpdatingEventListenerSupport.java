/*
 * Adapts the shared listener support base to updating events, forwarding each event to one
 * listener's onTaskQueueUpdating.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class TaskUpdatingEventListenerSupport extends EventListenerSupportBase<TaskUpdatingEventListener, EventObject> {

    @Override
    public void fireEvent(TaskUpdatingEventListener listener, EventObject event) {
        listener.onTaskQueueUpdating(event);
    }
}
