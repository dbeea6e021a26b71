/*
 * Declares the five messaging operations: acknowledging and fetching messages by id, fetching
 * status updates against a current status list, and marking one message read or deleted.
 */
package com.renvaro.services.messaging;

import com.renvaro.services.InvalidResultException;

import java.util.List;
import java.util.UUID;

public interface IMessagingService {
	void acknowledgeMessages(List<UUID> messageIds);
	List<UserMessageStatus> getUserMessageUpdates(List<UserMessageStatus> currentMessages) throws InvalidResultException;
	List<UserMessage> getUserMessages(List<UUID> messageIds) throws InvalidResultException;
	void markMessageAsDeleted(UUID id);
	void markMessageAsRead(UUID id);
}
