/*
 * Base for app notifications: subclasses supply ticker, title and body text and may change icons
 * and defaults, while getNotification assembles them with NotificationCompat.Builder on one
 * channel. The optional tap intent and timestamp come from the constructors, which all chain to
 * the (context, intent) one, with the time set afterwards. setContent runs after the icon hooks,
 * so its application-wide small icon, when non-zero, replaces the one from getSmallIcon.
 */
package com.renvaro.business.usernotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;

public abstract class UserNotification {
    /**
     * On Android 8 and later a notification is shown only if a channel with this id has been
     * created.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "firsttouch_channel";
    /**
     * Null means setWhen is not called and the builder keeps its own default time.
     */
    private Long _when = null;
    private final Context _context;
    private final PendingIntent _contentIntent;

    public UserNotification (Context context) {
        this(context, (PendingIntent)null);
    }

    public String getString(int resourceId) {
        return this._context.getString(resourceId);
    }

    public UserNotification (Context context, PendingIntent contentIntent) {
        this._context= context;
        this._contentIntent = contentIntent;
    }

    public String getString(int resourceId, Object... formatArgs) {
        return this._context.getString(resourceId, formatArgs);
    }

    public UserNotification(Context context, long when) {
        this(context);
        this._when = when;
    }

    public UserNotification(Context context, PendingIntent contentIntent, long when) {
        this(context, contentIntent);
        this._when = when;
    }

    public Context getContext() {
        return this._context;
    }

    public abstract String getTickerText();
    public abstract String getContentTitleText();
    public abstract String getContentText();

    public Bitmap getLargeIcon() {
        return null;
    }

    public int getSmallIcon() {
        return R.drawable.ic_stat_alert;
    }

    public int getDefaults() { return Notification.DEFAULT_ALL; }

    public Bitmap getDrawable(int resource) {
        return BitmapFactory.decodeResource(_context.getResources(), resource);
    }

    public void setContent(NotificationCompat.Builder builder) {
        builder.setContentTitle(getContentTitleText());
        builder.setContentText(getContentText());

        // The global context must be an ApplicationBase, or the cast throws. A value of zero keeps
        // the small icon set earlier.
        int smallIconId = ((ApplicationBase) ApplicationBase.getGlobalContext()).getSmallNotificationIcon();
        if (smallIconId != 0) {
            builder.setSmallIcon(smallIconId);
        }
    }

    public final Notification getNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this._context, NOTIFICATION_CHANNEL_ID);

        String contentText = getContentText();
        // A null body makes the whole method return null, so callers must check for it. An empty
        // string still builds a notification.
        if (contentText == null) {
            return null;
        }

        builder.setTicker(getTickerText());
        // Default lights also turn on the light flag
        builder.setDefaults(getDefaults());
        builder.setSmallIcon(getSmallIcon());
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
        setContent(builder);
        if (getLargeIcon() != null) {
            builder.setLargeIcon(getLargeIcon());
        }
        if (this._contentIntent != null) {
            builder.setContentIntent(_contentIntent);
        }
        if (this._when != null) {
            builder.setWhen(this._when);
        }

        // White LED, blinking one second on and one second off. After this the light flag is
        // always set, whatever getDefaults returned.
        builder.setLights(0xFFFFFFFF, 1000, 1000);

        // The first value is the delay before vibrating, and then on and off times alternate: a
        // one-second wait, then two one-second vibrations with a second between them.
        builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

        return builder.build();
    }
}
