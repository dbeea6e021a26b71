/*
 * Notification for a failed task resource download. Its title and ticker come from one fixed
 * download-failure string resource, and its body is the caller's message, returned unchanged.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

public class TaskResourceDownloadFailedUserNotification extends UserNotification {
    /**
     * Public id constant for this notification kind, distinct from the quarantine notification's
     * id.
     */
    public final static int NotificationId = 0xff05;

    private String _message;

    public TaskResourceDownloadFailedUserNotification(Context context,
            String message) {
        super(context);
        _message = message;
    }

    @Override
    public String getContentText() {
        return _message;
    }

    @Override
    public String getContentTitleText() {
        return getString(R.string.business_download_task_resource_failed_notification);
    }

    @Override
    public String getTickerText() {
        return getString(R.string.business_download_task_resource_failed_notification);
    }
}
