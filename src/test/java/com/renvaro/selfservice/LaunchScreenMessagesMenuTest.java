package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class LaunchScreenMessagesMenuTest extends LaunchScreenTest {
    @Test
    public void theMessagesMenuShowsTheUnreadCountAndOpensTheMessages() throws Exception {
        server.messaging.send("alex.tenant", "Housing Team", "Window repair", "The window repair is booked.");
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");

        // The seed's unread message and the new one
        TextView count = screen.findViewById(R.id.activity_launch_screen_menu_messages_count);
        await(() -> count.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()));

        screen.findViewById(R.id.activity_launch_screen_menu_messages).performClick();
        assertEquals(MessagesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
