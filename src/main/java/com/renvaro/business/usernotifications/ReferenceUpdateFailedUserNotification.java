/*
 * Notification that a reference update failed, with texts taken from string resources. A tap sends
 * an implicit intent with the fixed Action string rather than a package-prefixed one, and without
 * activity flags. getSmallIcon is not overridden.
 */
package com.renvaro.business.usernotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvaro.business.R;

public class ReferenceUpdateFailedUserNotification extends UserNotification {

    public static final int NotificationId = 0xff00;
    public static final String Action = "com.renvaro.business.referenceUpdateFailed";

    private static PendingIntent createPendingIntent(Context context) {
        // Create the intent.
        Intent intent = new Intent(Action);

        // Create Pending Intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            // Below Android 12 no flags are passed, so an existing matching PendingIntent with the
            // same request code is returned unchanged. With the time-based code, that happens only
            // for calls in the same masked millisecond.
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent, 0);
        }
    }

    public ReferenceUpdateFailedUserNotification(Context context) {
        super(context, createPendingIntent(context));
    }

    @Override
    public String getTickerText() {
        return this.getString(R.string.business_ref_updated_failed_ticker_text);
    }

    @Override
    public String getContentTitleText() {
        return this.getString(R.string.business_ref_updated_failed_content_title);
    }

    @Override
    public String getContentText() {
        return this.getString(R.string.business_ref_updated_failed_content_text);
    }

    @Override
    public Bitmap getLargeIcon() {
        return getDrawable(R.drawable.ic_launcher);
    }
}
