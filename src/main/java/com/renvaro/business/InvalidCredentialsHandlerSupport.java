/*
 * Notifies listeners that credentials are invalid; the event type is Void, so no data reaches
 * them.
 */
package com.renvaro.business;

import com.renvaro.common.EventListenerSupportBase;

public class InvalidCredentialsHandlerSupport extends EventListenerSupportBase<InvalidCredentialsListener, Void> {

    @Override
    public void fireEvent(InvalidCredentialsListener listener, Void event) {
        listener.onInvalidCredentials();
    }
}
