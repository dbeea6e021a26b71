/*
 * Callback handed a DataEventObject that carries a TaskQueueCompletionDetails.
 */
package com.renvaro.business.taskqueue;

import com.renvaro.common.DataEventObject;

public interface TaskUpdateCompletedListener
{
	void onTaskUpdateCompleted(DataEventObject<TaskQueueCompletionDetails> event);
}
