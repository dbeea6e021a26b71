package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.business.FcmNotificationService;
import com.renvaro.business.StandInSignIn;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.business.usernotifications.UserNotification;
import com.renvaro.services.ShadowProviderInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.Logging;
import standin.StandInServer;

/**
 * Messages and notifications against the stand-in server, signed in as the seed user: a
 * notification queued on the server reaches its handler through the notification wait (Firebase
 * has no token here) or a push message, and the messages screen lists, opens and marks read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class MessagesTest {
    private static final String User = StandInSignIn.USER;

    private static StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        StandInSignIn.pointAt(server);
        // The app's notification channel, as Application creates it
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(UserNotification.NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
        StandInSignIn.signIn(User, StandInSignIn.PASSWORD);

        FcmNotificationManager.createInstance(context);
        MessagesNotificationHandler.create();
        LogRequestNotificationHandler.create();
    }

    @Test
    public void queuedNotificationsReachTheirHandlersThroughTheWait() throws Exception {
        // No Firebase app here, so registering starts the notification wait.
        FcmNotificationManager.getInstance().registerUserForNotifications(User);
        String messageId = server.messaging.send(User, "Housing Team", "Gas safety check", "Your gas safety check is on 3 June.");

        String notificationId = server.notifications.queue(User, "Messages");

        await(() -> acknowledged(notificationId));
        await(() -> "Received".equals(server.messaging.status(messageId)));
        assertEquals("Gas safety check", MessagingManager.Instance.getMessage(UUID.fromString(messageId)).getSubject());
        // The new message is shown on the app's notification channel.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(UserNotification.NOTIFICATION_CHANNEL_ID, shown.getChannelId());
        assertEquals("Gas safety check", shown.extras.getString(Notification.EXTRA_TEXT));

        int uploadsBefore = server.logging.uploads().size();
        String logRequestId = server.notifications.queue(User, "RequestLog");

        await(() -> acknowledged(logRequestId));
        await(() -> server.logging.uploads().size() > uploadsBefore);
        Logging.Upload upload = server.logging.uploads().get(uploadsBefore);
        assertEquals("log", upload.kind);
        assertEquals(User, upload.user);
    }

    @Test
    public void aPushedNotificationReachesItsHandler() throws Exception {
        String messageId = server.messaging.send(User, "Rent Team", "Direct debit", "Your direct debit date has changed.");
        String notificationId = server.notifications.queue(User, "Messages");
        RemoteMessage push = new RemoteMessage.Builder("server@fcm.googleapis.com")
                .addData("Id", notificationId).addData("Type", "Messages").addData("UserName", User).build();

        Robolectric.buildService(FcmNotificationService.class).get().onMessageReceived(push);

        await(() -> acknowledged(notificationId));
        await(() -> MessagingManager.Instance.getMessage(UUID.fromString(messageId)) != null
                && "Direct debit".equals(MessagingManager.Instance.getMessage(UUID.fromString(messageId)).getSubject()));
        await(() -> "Received".equals(server.messaging.status(messageId)));
    }

    @Test
    public void aMessageIsListedOpenedAndMarkedRead() throws Exception {
        String messageId = server.messaging.send(User, "Housing Team", "Window repair", "The window repair is booked.");
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.messages_list);

        await(() -> position(list, messageId) >= 0);
        // Newest first
        assertEquals(0, position(list, messageId));
        shadowOf(list).performItemClick(0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_detail).getVisibility());
        assertEquals("Window repair", ((TextView) activity.findViewById(R.id.message_subject)).getText().toString());
        assertEquals("The window repair is booked.", ((TextView) activity.findViewById(R.id.message_content)).getText().toString());
        await(() -> "Read".equals(server.messaging.status(messageId)));

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messages_list_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_detail).getVisibility());
    }

    @Test
    public void theMessageNamedByANotificationOpensOnceDownloaded() throws Exception {
        String messageId = server.messaging.send(User, "Housing Team", "Boiler service", "Your boiler service is due.");

        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("MessageId", messageId)).setup().get();

        TextView subject = activity.findViewById(R.id.message_subject);
        await(() -> "Boiler service".contentEquals(subject.getText()));
        await(() -> "Read".equals(server.messaging.status(messageId)));
    }

    private static int position(ListView list, String messageId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Message) list.getAdapter().getItem(i)).getId().toString().equals(messageId))
                return i;
        return -1;
    }

    private static boolean acknowledged(String notificationId) {
        for (standin.Notifications.Notification n : server.notifications.all())
            if (n.id.equals(notificationId))
                return n.acknowledgedAt != null;
        return false;
    }

    /** Runs the main looper (where listeners post their UI work) until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
