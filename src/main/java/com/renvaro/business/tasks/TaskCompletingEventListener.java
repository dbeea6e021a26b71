/*
 * Callback onTaskCompleting, handed a plain EventObject with no typed payload.
 */
package com.renvaro.business.tasks;

import java.util.EventObject;

public interface TaskCompletingEventListener
{
	void onTaskCompleting(EventObject event);
}
