/*
 * Provides a user notification for a failed task load. Its title and ticker both read the same
 * localized string, while its body shows the message passed in at construction.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

public class LoadTaskFailedUserNotification extends UserNotification {
    /**
     * Fixed id for this kind of notification, kept public so other code can refer to the same
     * value.
     */
    public static final int NotificationId = 0xff02;

    private String _message;

    public LoadTaskFailedUserNotification(Context context, String message) {
        super(context);

        _message = message;
    }

    @Override
    public String getContentText() {
        return _message;
    }

    @Override
    public String getContentTitleText() {
        return getString(R.string.business_load_task_failed_notification);
    }

    @Override
    public String getTickerText() {
        return getString(R.string.business_load_task_failed_notification);
    }
}
