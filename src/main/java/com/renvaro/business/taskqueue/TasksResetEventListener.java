/*
 * Callback onTaskQueueReset, handed a plain EventObject carrying only its source.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TasksResetEventListener
{
	void onTaskQueueReset(EventObject event);
}
