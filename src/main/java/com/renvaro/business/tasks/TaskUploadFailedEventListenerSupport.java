/*
 * Links the generic listener support base to task upload failures: each per-listener dispatch
 * calls onTaskUploadFailed with the event carrying a UUID.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.UUID;

public class TaskUploadFailedEventListenerSupport extends EventListenerSupportBase<TaskUploadFailedEventListener, DataEventObject<UUID>> {

	@Override
	public void fireEvent(TaskUploadFailedEventListener listener, DataEventObject<UUID> eventArguments) {
		listener.onTaskUploadFailed(eventArguments);
	}

}
