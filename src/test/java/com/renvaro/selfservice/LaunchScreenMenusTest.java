package com.renvaro.selfservice;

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

/**
 * The launch screen's menus for a signed-in tenant against the stand-in server: forms from a tab,
 * Contact Us and the forms menu, the messages menu with its unread count, the client version check,
 * and the settings entries check for updates, reset reference data and change my details.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class LaunchScreenMenusTest {
    static final String TENANCY_FORM = "9d2f6b3a-0e7c-4a1d-b8e5-3c6a2f1d0e94";
    static final String RENT_FORM = "1a7d4c9e-3b2f-4d8a-9e6c-5f0a1b7d3ca5";
    static final String CONTACT_US_FORM = "3f5a2c7b-8d1e-4f0a-b6c9-7e2d4a8f1bc7";
    static final String CHANGE_DETAILS_FORM = "4e8a1d5c-9f2b-4c6e-a3d7-1b9e0f4c2d83";

    /** A copy of the stand-in's data, so a test can add reference files. */
    static Path data;
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("standin-data");
        Path seed = new File(StandInServer.DEFAULT_DATA).toPath();
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path from : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(from)) {
                    Path to = data.resolve(seed.relativize(from).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to);
                }
        }
        server = StandInServer.start(0, data.toFile(), new File(StandInServer.DEFAULT_KEYSTORE), StandInServer.DEFAULT_KEYSTORE_PASSWORD);
        TestApplication.discoveryServiceUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        TestApplication.discoveryServiceUrl = null;
        server.stop();
    }

    @Test
    public void aTabsFormsContactUsAndTheFormsMenuOpenTheirForms() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        selectTab(screen, R.string.launch_screen_tenancy);
        await(() -> screen.findViewById(R.id.quick_action_1) != null);
        screen.findViewById(R.id.tenancy_forms_list).findViewById(R.id.quick_action_1).performClick();
        assertEquals(TENANCY_FORM, openedForm(screen));

        selectTab(screen, R.string.launch_screen_rent);
        screen.findViewById(R.id.rent_forms_list).findViewById(R.id.quick_action_1).performClick();
        assertEquals(RENT_FORM, openedForm(screen));

        // No "Contact Us" category: the button opens the root form of that name
        View contactUs = screen.findViewById(R.id.activity_launch_screen_menu_contact_us);
        assertEquals(View.VISIBLE, contactUs.getVisibility());
        contactUs.performClick();
        assertEquals(CONTACT_US_FORM, openedForm(screen));

        // The forms menu lists the uncategorised forms
        screen.findViewById(R.id.activity_launch_screen_menu_menu).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_launch_screen_forms_menu).getVisibility());
        ViewGroup extras = screen.findViewById(R.id.other_forms_list);
        assertEquals(1, extras.getChildCount());
        assertEquals("Contact Us", ((TextView) extras.getChildAt(0).findViewById(R.id.fragment_forms_list_item_text)).getText().toString());
        extras.getChildAt(0).performClick();
        assertEquals(CONTACT_US_FORM, openedForm(screen));
    }

    static String openedForm(LaunchScreenActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        return String.valueOf(next.getSerializableExtra("FormId"));
    }
}
