/*
 * Reacts to "UserProperties" notifications by refreshing the signed-in user's properties on a
 * newly created single-thread executor, so the receiving thread does not wait for the refresh.
 * create guards against a second subscription, and the private constructor passes the topic name
 * to FcmNotificationHandler.
 */
package com.renvaro.selfservice;

import com.renvaro.business.FcmNotificationHandler;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.notification.NotificationInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserPropertiesNotificationHandler extends FcmNotificationHandler {
    private UserPropertiesNotificationHandler() {
        super("UserProperties");
    }

    /**
     * Registers the handler unless one is already subscribed to "UserProperties".
     */
    public static void create() {
        FcmNotificationManager fnm = FcmNotificationManager.getInstance();

        // The new instance is not stored here.
        if (!fnm.hasSubscriber("UserProperties"))
            new UserPropertiesNotificationHandler();
    }

    @Override
    public void notificationReceived(NotificationInfo notification) {
        // A new executor is created for every notification.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new UpdateUserProperties(notification));
        // shutdown lets the submitted task finish but accepts no more tasks, so the worker thread
        // ends after this one refresh.
        executor.shutdown();

        // Runs without waiting for the refresh, which may still be in progress.
        acknowledgeNotification(notification);
    }

    /**
     * Non-static so that it can call the outer handler's acknowledgeNotification.
     */
    public class UpdateUserProperties implements Runnable {
        private NotificationInfo _notification;

        public UpdateUserProperties(NotificationInfo notification) {
            _notification = notification;
        }

        @Override
        public void run() {
            acknowledgeNotification(_notification);

            NewUserCredentials credentials =
                    NewAuthenticator.getInstance().getCurrentCredentials();

            // No signed-in user, so there are no properties to refresh
            if (credentials == null)
                return;

            try {
                credentials.refreshProperties();
            } catch (IllegalStateException e) {
                // Only IllegalStateException is caught, and it is just printed with no retry. Any
                // other exception ends the executor's task.
                e.printStackTrace();
            }
        }
    }
}
