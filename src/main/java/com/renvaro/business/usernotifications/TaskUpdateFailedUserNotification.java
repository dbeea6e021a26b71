/*
 * Notification for a failed task update: the ticker and title come from resources and the body is
 * the given error text. No tap intent is set, and a null error makes getNotification return null
 * instead of a notification.
 */
package com.renvaro.business.usernotifications;

import android.content.Context;

import com.renvaro.business.R;

public class TaskUpdateFailedUserNotification extends UserNotification {
    public static final int NotificationId = 0xff03;
    private String _error;

    public TaskUpdateFailedUserNotification(Context context, String error) {
        super(context);
        this._error= error;
    }

    @Override
    public String getTickerText() {
        return getContext().getString(R.string.business_task_update_failed_ticker);
    }

    @Override
    public String getContentTitleText() {
        return getContext().getString(R.string.business_task_update_failed_title);
    }

    @Override
    public String getContentText() {
        return this._error;
    }
}
