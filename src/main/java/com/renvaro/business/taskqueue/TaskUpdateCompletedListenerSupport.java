/*
 * Adapts the shared listener support base to update-completed events by forwarding each event to
 * one listener's onTaskUpdateCompleted.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskUpdateCompletedListenerSupport extends
  EventListenerSupportBase<TaskUpdateCompletedListener, DataEventObject<TaskQueueCompletionDetails>> {

    @Override
    public void fireEvent(TaskUpdateCompletedListener listener, DataEventObject<TaskQueueCompletionDetails> event) {
        listener.onTaskUpdateCompleted(event);
    }
}
