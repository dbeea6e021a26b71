/*
 * User notification for a task quarantined on load. Its title and ticker both use the same
 * quarantine string resource, and its body is the message given to the constructor, returned
 * unchanged.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.business.R;
import com.renvaro.business.usernotifications.UserNotification;

public class TaskQuarantinedUserNotification extends UserNotification {
    /**
     * Public id constant for this notification kind.
     */
    public final static int NotificationId = 0xff03;

    private String _message;

    public TaskQuarantinedUserNotification(Context context,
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
        return getString(R.string.business_load_task_quarantined_notification);
    }

    @Override
    public String getTickerText() {
        return getString(R.string.business_load_task_quarantined_notification);
    }
}
