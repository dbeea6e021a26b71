/*
 * Adapts the listener-support base to task-abandoned events: fireEvent passes the DataEventObject
 * carrying the Task to the listener's onTaskAbandoned.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskAbandonedEventSupport extends
        EventListenerSupportBase<TaskAbandonedEventListener, DataEventObject<Task>> {
    @Override
    public void fireEvent(TaskAbandonedEventListener listener, DataEventObject<Task> data) {
        listener.onTaskAbandoned(data);
    }
}
