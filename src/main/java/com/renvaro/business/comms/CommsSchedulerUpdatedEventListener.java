/*
 * Listener with one callback that is handed a plain EventObject carrying no typed payload.
 */
package com.renvaro.business.comms;

import java.util.EventObject;

public interface CommsSchedulerUpdatedEventListener
{
	void onCommsSchedulerUpdated(EventObject event);
}
