/*
 * Links the generic listener support base to task resource updates: each per-listener dispatch
 * calls onTaskResourceUpdate with the event carrying the changed TaskResource.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class TaskResourceUpdateEventListenerSupport
		extends
		EventListenerSupportBase<TaskResourceUpdateEventListener, DataEventObject<TaskResource>> {
	@Override
	public void fireEvent(TaskResourceUpdateEventListener listener,
			DataEventObject<TaskResource> eventArguments) {
		listener.onTaskResourceUpdate(eventArguments);
	}
}
