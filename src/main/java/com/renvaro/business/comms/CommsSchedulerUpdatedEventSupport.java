/*
 * Forwards each fired EventObject to the listener's onCommsSchedulerUpdated, adapting the generic
 * listener-support base to scheduler update listeners.
 */
package com.renvaro.business.comms;

import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class CommsSchedulerUpdatedEventSupport extends EventListenerSupportBase<CommsSchedulerUpdatedEventListener, EventObject>
{
	@Override
	public void fireEvent(CommsSchedulerUpdatedEventListener listener, EventObject event)
	{
		listener.onCommsSchedulerUpdated(event);
	}
}
