package com.renvaro.selfservice;

import static com.renvaro.selfservice.LaunchScreenMenusTest.*;

import static com.renvaro.selfservice.LaunchScreenTest.await;
import static com.renvaro.selfservice.LaunchScreenTest.findTab;
import static com.renvaro.selfservice.LaunchScreenTest.openLaunchScreen;
import static com.renvaro.selfservice.LaunchScreenTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.services.ShadowProviderInstaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.StandInServer;

/** One launch screen menu job in a JVM of its own (the app keeps state in statics); see LaunchScreenMenusTest. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class LaunchScreenMessagesMenuTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenMenusTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenMenusTest.stopServer();
    }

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
