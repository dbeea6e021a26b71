/*
 * Callback handed a CancelEventObject over a Task; the closing listener uses ITask instead.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.CancelEventObject;

public interface TaskOpeningEventListener
{
	void onTaskOpening(CancelEventObject<Task> event);
}
