/*
 * Callback handed a DataEventObject carrying only a UUID, not the task itself.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;
import java.util.UUID;

public interface TaskUploadFailedEventListener
{
	void onTaskUploadFailed(DataEventObject<UUID> event);
}
