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
public class LaunchScreenResetRefDataTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenMenusTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenMenusTest.stopServer();
    }

    @Test
    public void resetReferenceDataWipesTheFormsAndChangeMyDetailsOpensItsForm() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        await(() -> tabs.getTabCount() > 0);

        // Change My Details is an invisible form, so the settings menu offers it
        View changeDetails = screen.findViewById(R.id.activity_launch_screen_settings_change_my_details);
        assertEquals(View.VISIBLE, changeDetails.getVisibility());
        changeDetails.performClick();
        assertEquals(CHANGE_DETAILS_FORM, openedForm(screen));

        screen.findViewById(R.id.activity_launch_screen_settings_reset_refdata).performClick();
        await(() -> tabs.getTabCount() == 0);
        assertEquals("Ref data wiped - please restart the app", ((TextView) screen.findViewById(R.id.dialog_text)).getText().toString());
    }

    /** The form id of the TaskActivity the screen started last. */
}
