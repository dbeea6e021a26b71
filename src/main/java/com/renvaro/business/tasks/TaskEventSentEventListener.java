/*
 * Callback handed a DataEventObject that carries the TaskEvent that was sent.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskEventSentEventListener
{
	void onTaskEventSent(DataEventObject<TaskEvent> event);
}
