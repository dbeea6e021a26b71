/*
 * Notification saying new tasks arrived, with all three texts taken from string resources. A tap
 * opens the activity for this app's package-prefixed newTask action, with no extras.
 */
package com.renvaro.business.usernotifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvaro.business.R;

public class NewTaskUserNotification extends UserNotification {
    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent createPendingIntent(Context context) {
        // Create Intent
        Intent intent = new Intent(context.getPackageName() + ".newTask");
        // If the target activity is already on top, it is reused rather than stacked again, and
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Create Pending Intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must state its mutability, so it is made immutable
            // there. Below that, FLAG_UPDATE_CURRENT replaces the extras of a matching existing
            // PendingIntent, and the SuppressLint above covers that branch's missing mutability
            // flag.
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static final int NotificationId = 0xff02;
    public static final String Action = "com.renvaro.business.newTasks";

    public NewTaskUserNotification(Context context) {
        super(context, createPendingIntent(context));
    }

    @Override
    public String getTickerText() {
        return this.getString(R.string.business_new_tasks_received_ticker);
    }

    @Override
    public String getContentTitleText() {
        return this.getString(R.string.business_new_tasks_received_title);
    }

    @Override
    public String getContentText() {
        return this.getString(R.string.business_new_tasks_received_text);
    }

    @Override
    public Bitmap getLargeIcon() {
        return getDrawable(R.drawable.ic_launcher);
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_launcher;
    }
}
