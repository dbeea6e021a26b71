/*
 * Callback onTaskCompleted, handed a plain EventObject with no typed payload.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskCompletedEventListener
{
	void onTaskCompleted(EventObject event);
}
