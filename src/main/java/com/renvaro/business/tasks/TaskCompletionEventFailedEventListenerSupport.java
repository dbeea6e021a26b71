/*
 * Adapts the listener-support base to failed completion events: fireEvent passes the
 * DataEventObject carrying the TaskEvent that failed to one listener's
 * onTaskCompletionEventFailed.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskCompletionEventFailedEventListenerSupport extends
        EventListenerSupportBase<TaskCompletionEventFailedEventListener, DataEventObject<TaskEvent>> {
    @Override
    public void fireEvent(TaskCompletionEventFailedEventListener listener,
                          DataEventObject<TaskEvent> data) {
        listener.onTaskCompletionEventFailed(data);
    }
}
