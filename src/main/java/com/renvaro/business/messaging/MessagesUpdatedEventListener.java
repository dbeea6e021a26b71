package com.renvaro.business.messaging;

import com.renvaro.common.DataEventObject;

import java.util.List;

/**
 * Told when the message list changes; the event carries the sorted message list.
 */
public interface MessagesUpdatedEventListener {
    void onMessagesUpdated(DataEventObject<List<Message>> messages);
}
