/*
 * Binds the generic listener support to MessagesUpdatedEventListener, handing each event's
 * message-list payload to the listener's onMessagesUpdated.
 */
package com.renvaro.business.messaging;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.List;

public class MessagesUpdatedEventListenerSupport extends EventListenerSupportBase<MessagesUpdatedEventListener, DataEventObject<List<Message>>> {

    @Override
    public void fireEvent(MessagesUpdatedEventListener listener, DataEventObject<List<Message>> eventObject) {
        listener.onMessagesUpdated(eventObject);
    }

}
