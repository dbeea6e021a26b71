package com.renvaro.selfservice;

import com.renvaro.business.FcmNotificationHandler;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.services.notification.NotificationInfo;

/**
 * Synchronises the user's messages when a "Messages" notification arrives.
 */
public class MessagesNotificationHandler extends FcmNotificationHandler {

    private static final String MESSAGES_MESSAGE_TYPE = "Messages";

    private MessagesNotificationHandler() {
        super(MESSAGES_MESSAGE_TYPE);
    }

    /**
     * Registers the handler unless one is already subscribed to "Messages".
     */
    public static void create() {
        if (!FcmNotificationManager.getInstance().hasSubscriber(MESSAGES_MESSAGE_TYPE)) {
            new MessagesNotificationHandler();
        }
    }

    @Override
    public void notificationReceived(NotificationInfo notification) {
        // The synchronise runs on the messaging manager's own threads; new messages are shown as
        // user notifications from there.
        MessagingManager.Instance.synchroniseMessages();
        acknowledgeNotification(notification);
    }
}
