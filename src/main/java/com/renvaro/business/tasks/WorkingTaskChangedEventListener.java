/*
 * Callback handed a DataEventObject that carries a WorkingTask.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface WorkingTaskChangedEventListener
{
	void onWorkingTaskChanged(DataEventObject<WorkingTask> event);
}
