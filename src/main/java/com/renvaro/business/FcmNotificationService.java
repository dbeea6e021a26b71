/*
 * Receives Firebase pushes, turns a message carrying Id, Type and UserName data into a
 * NotificationInfo for the manager singleton, and registers for notifications again when Firebase
 * issues a new token.
 */
package com.renvaro.business;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.utilities.EventLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

public class FcmNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // All three keys are required; a message missing any of them is logged and dropped.
        if (!message.getData().containsKey("Id")
                || !message.getData().containsKey("Type")
                || !message.getData().containsKey("UserName")) {
            EventLog.addLogEntry(LogSeverity.Warning, "Invalid message received: " + message.getData());
        } else {
            NotificationInfo info = new NotificationInfo();
            // UUID.fromString throws IllegalArgumentException for a malformed Id, and nothing here
            // catches it.
            info.setId(UUID.fromString(message.getData().get("Id")));
            info.setType(message.getData().get("Type"));
            info.setUserName(message.getData().get("UserName"));

            FcmNotificationManager.getInstance().onNotificationReceived(info);
        }
    }

    @Override
    public void onNewToken(String token) {
        // If the user is logged in, register the current user for notifications again.
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        if (credentials != null) {
            // The token argument itself is not passed on, because registerUserForNotifications
            // asks Firebase for the token again. Nothing happens when nobody is signed in.
            FcmNotificationManager.getInstance().registerUserForNotifications(credentials.getUserName());
        }
    }
}
