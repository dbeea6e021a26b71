/*
 * Base for notification subscribers: constructing one subscribes it under the given name with the
 * FcmNotificationManager instance, and each subclass handles delivered notifications in
 * notificationReceived.
 */
package com.renvaro.business;

import com.renvaro.business.comms.AcknowledgeNotificationCommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.services.notification.NotificationInfo;

public abstract class FcmNotificationHandler implements INotificationSubscriber {

    public FcmNotificationHandler(String subscriberName) {
        FcmNotificationManager.getInstance().subscribe(this, subscriberName);
    }

    @Override
    public abstract void notificationReceived(NotificationInfo notification);

    /**
     * Queues an acknowledgement request for the notification through CommsScheduler.
     */
    public static void acknowledgeNotification(NotificationInfo notificationToAck) {

        AcknowledgeNotificationCommsRequest request = new AcknowledgeNotificationCommsRequest(notificationToAck);
        CommsScheduler.Instance.send(request);
    }
}
