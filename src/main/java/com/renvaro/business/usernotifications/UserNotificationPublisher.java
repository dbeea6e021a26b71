package com.renvaro.business.usernotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * Shows and removes the app's user notifications. The id identifies the notification: publishing
 * again under the same id replaces it.
 */
public final class UserNotificationPublisher {
    private UserNotificationPublisher() {
    }

    /**
     * Shows the notification under the id. A notification without content is not shown.
     */
    public static void publish(int id, UserNotification userNotification) {
        Notification notification = userNotification.getNotification();
        if (notification == null) {
            return;
        }
        getNotificationManager().notify(id, notification);
    }

    /**
     * Removes the notification shown under the id, if any.
     */
    public static void unpublish(int id) {
        getNotificationManager().cancel(id);
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) ApplicationBase.getGlobalContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
