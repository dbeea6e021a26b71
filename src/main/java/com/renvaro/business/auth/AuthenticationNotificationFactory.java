package com.renvaro.business.auth;

import com.renvaro.business.usernotifications.UserNotification;

/**
 * Makes the user notifications that the authenticator publishes. Either method may return null
 * when there is nothing to tell.
 */
public interface AuthenticationNotificationFactory {
    UserNotification getNotificationForFuturePasswordExpiry();

    UserNotification getNotificationForSessionExpiry();
}
