/*
 * Notification for a task update that partly succeeded: the ticker and title come from resources
 * and the body is the given error text. It sets no tap intent, and a null error makes
 * getNotification return null.
 */
package com.renvaro.business.usernotifications;

import android.content.Context;

import com.renvaro.business.R;

public class TaskUpdatePartialFailureUserNotification extends UserNotification {
    public static final int NotificationId = 0xff04;
    private String _error;

    public TaskUpdatePartialFailureUserNotification(Context context, String error) {
        super(context);
        this._error= error;
    }

    @Override
    public String getTickerText() {
        return getContext().getString(R.string.business_task_update_partial_success_ticker);
    }

    @Override
    public String getContentTitleText() {
        return getContext().getString(R.string.business_task_update_partial_success_title);
    }

    @Override
    public String getContentText() {
        return this._error;
    }
}
