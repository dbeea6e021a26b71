/*
 * Adapts the listener-support base to task-closing events: fireEvent hands one listener the
 * CancelEventObject wrapping the ITask by calling its onTaskClosing.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.ITask;
import com.renvaro.common.CancelEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskClosingEventListenerSupport extends
        EventListenerSupportBase<TaskClosingEventListener, CancelEventObject<ITask>> {
    @Override
    public void fireEvent(TaskClosingEventListener listener, CancelEventObject<ITask> data) {
        listener.onTaskClosing(data);
    }
}
