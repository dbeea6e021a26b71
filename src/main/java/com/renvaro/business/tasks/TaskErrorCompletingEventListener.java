/*
 * Callback onTaskCompletionError, handed a plain EventObject with no error details.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskErrorCompletingEventListener
{
	void onTaskCompletionError(EventObject event);
}
