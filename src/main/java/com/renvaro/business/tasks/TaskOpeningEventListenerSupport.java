/*
 * Connects the generic listener support to task opening by passing each cancellable event to a
 * listener's onTaskOpening.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.CancelEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskOpeningEventListenerSupport extends EventListenerSupportBase<TaskOpeningEventListener, CancelEventObject<Task>> {

	@Override
	public void fireEvent(TaskOpeningEventListener listener, CancelEventObject<Task> data) {
		listener.onTaskOpening(data);
	}

}
