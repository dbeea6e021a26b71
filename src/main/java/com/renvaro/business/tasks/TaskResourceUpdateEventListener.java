/*
 * Callback handed a DataEventObject that carries the TaskResource concerned.
 */
package com.renvaro.business.tasks;

import com.renvaro.common.DataEventObject;

public interface TaskResourceUpdateEventListener
{
	void onTaskResourceUpdate(DataEventObject<TaskResource> event);
}
