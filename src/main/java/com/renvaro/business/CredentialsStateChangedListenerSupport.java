/*
 * Adapts EventListenerSupportBase to CredentialsStateChangedListener: delivering an event passes
 * only its CredentialsState data to onCredentialsStateChanged.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class CredentialsStateChangedListenerSupport extends
		EventListenerSupportBase<CredentialsStateChangedListener, DataEventObject<CredentialsState>> {

	@Override
	public void fireEvent(CredentialsStateChangedListener listener,
			DataEventObject<CredentialsState> event) {
		listener.onCredentialsStateChanged(event.getData());
	}

}
