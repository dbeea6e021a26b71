/*
 * Delivers a user properties change to one listener by passing it the property collection carried
 * in the event.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

public class UserPropertiesChangedHandlerSupport
        extends EventListenerSupportBase<UserPropertiesChangedListener, DataEventObject<UserPropertyCollection>> {

    @Override
    public void fireEvent(UserPropertiesChangedListener handler, DataEventObject<UserPropertyCollection> data) {
        handler.onUserPropertiesChanged(data.getData());
    }
}
