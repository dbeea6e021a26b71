/*
 * Adapts the generic listener support to working-task-changed listeners: firing for one listener
 * calls its onWorkingTaskChanged with the event object.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class WorkingTaskChangedEventListenerSupport extends EventListenerSupportBase<WorkingTaskChangedEventListener, DataEventObject<WorkingTask>> {

    @Override
    public void fireEvent(WorkingTaskChangedEventListener listener, DataEventObject<WorkingTask> eventObject) {
        listener.onWorkingTaskChanged(eventObject);
    }
}
