/*
 * Declares the notification operations a client can call: acknowledge one notification by id, list
 * a user's outstanding notifications, register an external client id, wait for a notification up
 * to a maximum time, and cancel such a wait.
 */
package com.renvaro.services.notification;

import com.renvaro.services.InvalidResultException;

import java.util.List;
import java.util.UUID;

public interface INotificationService {

	void acknowledgeNotification(UUID notificationId)
		throws InvalidResultException;

	void cancelWait();

	List<NotificationDetails> getOutstandingNotificationsForUser(String userName)
		throws InvalidResultException;

	void registerExternalNotificationClient(String clientId)
		throws InvalidResultException;

	NotificationWaitResult waitForNotification(int maximumWaitTime)
		throws InvalidResultException;

}
