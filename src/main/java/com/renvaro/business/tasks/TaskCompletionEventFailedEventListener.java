/*
 * Callback handed a DataEventObject that carries the TaskEvent concerned.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskCompletionEventFailedEventListener
{
	void onTaskCompletionEventFailed(DataEventObject<TaskEvent> event);
}
