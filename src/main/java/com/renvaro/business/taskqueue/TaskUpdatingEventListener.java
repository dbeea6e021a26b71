/*
 * Callback onTaskQueueUpdating, handed a plain EventObject with no typed payload.
 */
package com.renvaro.business.taskqueue;

import java.util.EventObject;

public interface TaskUpdatingEventListener
{
	void onTaskQueueUpdating(EventObject event);
}
