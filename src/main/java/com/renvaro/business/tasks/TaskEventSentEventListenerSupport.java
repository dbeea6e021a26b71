/*
 * Delivers each sent-event notification to a single TaskEventSentEventListener by calling its
 * onTaskEventSent method with the event.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskEventSentEventListenerSupport
    extends
    EventListenerSupportBase<TaskEventSentEventListener, DataEventObject<TaskEvent>>
{

    @Override
    public void fireEvent(TaskEventSentEventListener listener,
                             DataEventObject<TaskEvent> event)
    {
        listener.onTaskEventSent(event);
    }

}
