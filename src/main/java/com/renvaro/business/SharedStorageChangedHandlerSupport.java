/*
 * Delivers a shared storage change to one listener by unpacking the event into its key, old value
 * and new value.
 */
package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

public class SharedStorageChangedHandlerSupport
        extends EventListenerSupportBase<SharedStorageChangedListener, SharedStorageChangedEventObject> {

    @Override
    public void fireEvent(SharedStorageChangedListener handler, SharedStorageChangedEventObject data) {
        handler.onSharedStorageChanged(data.getKey(), data.getOldValue(), data.getNewValue());
    }
}
