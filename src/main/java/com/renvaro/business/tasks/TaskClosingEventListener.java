/*
 * Callback handed a CancelEventObject over an ITask, not a Task.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.ITask;
import com.renvaro.common.CancelEventObject;

public interface TaskClosingEventListener
{
	void onTaskClosing(CancelEventObject<ITask> event);
}
