/*
 * Notification for one received user message, with the sender and subject as its text. A tap opens
 * the activity for this app's package-prefixed newMessage action, with the message id in the
 * MessageId extra.
 */
package com.renvaro.business.usernotifications;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvaro.business.R;
import com.renvaro.services.messaging.UserMessage;

import java.util.UUID;

public class NewMessageUserNotification extends UserNotification {
    private UserMessage _userMessage;

    /**
     * Static because it runs inside the super call, before any field is set. The request code is
     * the current time masked to 28 bits, so it is never negative and falls between 0 and
     * 268435455. Intents with different request codes are distinct PendingIntents, so calls in
     * different milliseconds do not share one.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent createPendingIntent(Context context, UUID messageId) {
        // Create Intent
        Intent intent =
                new Intent(context.getPackageName() + ".newMessage");
        // If the target activity is already on top, it is reused rather than started again, and
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MessageId", messageId.toString());

        // Create Pending Intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            return PendingIntent.getActivity(context, (int)(System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public NewMessageUserNotification(Context context, UserMessage userMessage) {
        super(context, createPendingIntent(context, userMessage.getId()));
        this._userMessage= userMessage;
    }

    @Override
    public String getTickerText() {
        return _userMessage.getFrom() + ": " + _userMessage.getSubject();
    }

    @Override
    public String getContentTitleText() {
        return _userMessage.getFrom();
    }

    @Override
    public String getContentText() {
        return _userMessage.getSubject();
    }

    @Override
    public Bitmap getLargeIcon() {
        return this.getDrawable(R.drawable.ic_launcher);
    }

    @Override
    public int getSmallIcon() { return R.drawable.ic_launcher; }
}
