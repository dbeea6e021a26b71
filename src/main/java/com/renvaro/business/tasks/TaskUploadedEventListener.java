/*
 * Callback handed a DataEventObject carrying a UUID rather than the task object.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import java.util.UUID;

public interface TaskUploadedEventListener
{
	void onTaskUploaded(DataEventObject<UUID> event);
}
