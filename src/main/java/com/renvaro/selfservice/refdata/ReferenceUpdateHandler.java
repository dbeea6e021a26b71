/*
 * Subscribes to "RefData" notifications, and each one triggers a reference data synchronisation
 * through Application before it is acknowledged. create guards against a second subscription.
 */
package com.renvaro.selfservice.refdata;

import com.renvaro.business.FcmNotificationHandler;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.selfservice.Application;
import com.renvaro.services.notification.NotificationInfo;

public class ReferenceUpdateHandler extends FcmNotificationHandler {
    private ReferenceUpdateHandler() {
        super("RefData");
    }

    /**
     * Registers the handler unless one is already subscribed to "RefData".
     */
    public static void create() {
        FcmNotificationManager fnm = FcmNotificationManager.getInstance();

        if (!fnm.hasSubscriber("RefData"))
            new ReferenceUpdateHandler();
    }

    @Override
    public void notificationReceived(NotificationInfo notification) {
        // Runs on the thread that delivers the notification, and an exception here skips the
        // acknowledgement.
        Application.getReferenceUpdate().synchroniseReferenceData();
        acknowledgeNotification(notification);
    }
}
