/*
 * Links the generic listener support base to successful task uploads: each per-listener dispatch
 * calls onTaskUploaded with the event carrying a UUID.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.UUID;

public class TaskUploadedEventListenerSupport extends EventListenerSupportBase<TaskUploadedEventListener, DataEventObject<UUID>> {

	 @Override
	 public void fireEvent(TaskUploadedEventListener listener,DataEventObject<UUID> eventArguments)
    {
        listener.onTaskUploaded(eventArguments);
    }

}
