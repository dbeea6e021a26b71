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
    private static final String TENANCY_FORM = "9d2f6b3a-0e7c-4a1d-b8e5-3c6a2f1d0e94";
    private static final String RENT_FORM = "1a7d4c9e-3b2f-4d8a-9e6c-5f0a1b7d3ca5";
    private static final String CONTACT_US_FORM = "3f5a2c7b-8d1e-4f0a-b6c9-7e2d4a8f1bc7";
    private static final String CHANGE_DETAILS_FORM = "4e8a1d5c-9f2b-4c6e-a3d7-1b9e0f4c2d83";

    @ClassRule
    public static final TemporaryFolder temp = new TemporaryFolder();
    /** A copy of the stand-in's data, so a test can add reference files. */
    private static Path data;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = temp.newFolder("data").toPath();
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

    @Test
    public void aClientBelowTheServersMinimumVersionIsSentBackToTheLoginScreen() throws Exception {
        openLaunchScreen("alex.tenant", "Tenant#2024");
        // The installed app is now older than the stand-in's minimum version (6.0.0.0)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "5.9.0";

        // The launch screen checks the client on every start (started only: its tenancy spinner,
        // whose selection needs a signed-in user, is not laid out)
        LaunchScreenActivity screen = Robolectric.buildActivity(LaunchScreenActivity.class).create().start().get();
        await(screen::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.getSharedPreferences("launchScreen", 0).getAll().isEmpty());
        await(() -> NewAuthenticator.getInstance().getSavedPassword("alex.tenant") == null);
    }

    @Test
    public void checkForUpdatesDownloadsANewFormAndShowsItsTab() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        String community = screen.getString(R.string.launch_screen_community);
        await(() -> tabs.getTabCount() > 0);
        assertEquals(null, findTab(tabs, community));

        Path tenancyForm = data.resolve("reference/Resource/" + TENANCY_FORM + ".htmlform");
        Files.writeString(data.resolve("reference/Resource/5b1c7e3a-2d4f-4a6b-9c8e-0f1a2b3c4d5e.htmlform"),
                Files.readString(tenancyForm).replace(TENANCY_FORM, "5b1c7e3a-2d4f-4a6b-9c8e-0f1a2b3c4d5e")
                        .replace("SS_Request_Tenancy_Information", "SS_Community_Events").replace("\"Tenancy\"", "\"Community\""));
        View check = screen.findViewById(R.id.activity_launch_screen_settings_check_for_updates);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();

        await(() -> findTab(tabs, community) != null);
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
    private static String openedForm(LaunchScreenActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        return String.valueOf(next.getSerializableExtra("FormId"));
    }
}
