package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

/**
 * Delivers a single property change to one listener by unpacking the property name, old value and
 * new value.
 */
public class UserPropertyChangedHandlerSupport
        extends EventListenerSupportBase<UserPropertyChangedListener, UserPropertyChangedEventObject> {

    @Override
    public void fireEvent(UserPropertyChangedListener handler, UserPropertyChangedEventObject data) {
        handler.onUserPropertyChanged(data.getPropertyName(), data.getOldValue(), data.getNewValue());
    }
}
