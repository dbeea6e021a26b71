/*
 * Callback handed a DataEventObject that carries the affected Task.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskAbandonedEventListener
{
	void onTaskAbandoned(DataEventObject<Task> event);
}
