/*
 * Supplies the per-listener dispatch step for EventListenerSupportBase, passing each progress
 * payload unchanged to onReferenceUpdateUpdating.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class ReferenceUpdateUpdatingEventSupport extends
		EventListenerSupportBase<ReferenceUpdateUpdatingEventListener, DataEventObject<ReferenceUpdateProgressDetails>> {

	@Override
	public void fireEvent(ReferenceUpdateUpdatingEventListener listener,
			DataEventObject<ReferenceUpdateProgressDetails> data) {
		listener.onReferenceUpdateUpdating(data);
	}
}
