/*
 * Checks the launch screen's unread-message count and that the Messages menu starts the messages
 * activity. It also checks that a destroyed screen stops updating the count when more messages
 * arrive.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvaro.business.messaging.MessagingManager;

import org.junit.Test;

public class LaunchScreenMessagesMenuTest extends LaunchScreenTest {
    @Test
    public void theMessagesMenuShowsTheUnreadCountAndOpensTheMessages() throws Exception {
        // Sent before sign-in, so that it is among the messages the first sync counts.
        server.messaging.send("alex.tenant", "Housing Team", "Window repair", "The window repair is booked.");
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");

        // The seed's unread message and the new one
        TextView count = screen.findViewById(R.id.activity_launch_screen_menu_messages_count);
        await(() -> count.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()));

        screen.findViewById(R.id.activity_launch_screen_menu_messages).performClick();
        assertEquals(MessagesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A destroyed launch screen (as when it is recreated) no longer follows the messages
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        server.messaging.send("alex.tenant", "Housing Team", "Gas check", "Your gas check is due.");
        // The sync is forced directly, and the manager's count reaching 3 confirms that the new
        // message has arrived.
        MessagingManager.Instance.synchroniseMessages();
        await(() -> MessagingManager.Instance.getNumberOfUnreadMessages() == 3);
        // The pause and the looper run give any late count update time to land, so the unchanged
        // "2" shows that the destroyed screen ignored it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", count.getText().toString());
    }
}
