/*
 * Callback handed each received notification as a NotificationInfo.
 */
package com.renvaro.business;

import com.renvaro.services.notification.NotificationInfo;

public interface INotificationSubscriber {
    void notificationReceived(NotificationInfo notification);
}
