package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.services.ShadowProviderInstaller;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The launch screen of a signed-in tenant against the stand-in server: the tenancy, rent balance
 * and active repairs it holds for the user, switching tenancy, a repair's details, and the
 * settings menu (change password, upload logs, log out).
 */
@RunWith(RobolectricTestRunner.class)
// The stand-in's JDK HTTPS server runs in this JVM; with Robolectric's Conscrypt as first provider its
// TLS session class fails to initialise (ECFieldF2m), so the JDK's own providers stay in charge.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class LaunchScreenTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        TestApplication.discoveryServiceUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        TestApplication.discoveryServiceUrl = null;
        server.stop();
    }

    @Test
    public void showsTheDefaultTenancyItsRentAndItsActiveRepairs() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");

        TextView name = awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        assertEquals("12 Elm Road, Newtown, NE1 2AB", ((TextView) screen.findViewById(R.id.fragment_header_tenancy_address)).getText().toString());
        assertNotNull(name);
        // Two tenancies: the address spinner is offered
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switch_tenancy_address).getVisibility());

        selectTab(screen, R.string.launch_screen_rent);
        awaitHeaderText(screen, R.id.current_balance, "45.00");
        assertEquals(screen.getString(R.string.header_rent_in_debt), ((TextView) screen.findViewById(R.id.in_credit_debt)).getText().toString());

        selectTab(screen, R.string.launch_screen_repairs);
        // The completed repair R-08002 is not active
        awaitHeaderText(screen, R.id.header_main_line, "Kitchen tap drips");
        assertEquals("Repair R-08001", ((TextView) screen.findViewById(R.id.header_card_top_line)).getText().toString());
    }

    @Test
    public void switchingTenancyShowsTheOtherTenancysAddressRentAndRepairs() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_address, "12 Elm Road, Newtown, NE1 2AB");

        Spinner spinner = screen.findViewById(R.id.tenancy_address_spinner);
        assertEquals("Garage 7, Mill Lane", ((Tenancy) spinner.getItemAtPosition(1)).getDisplayName());
        spinner.setSelection(1);

        awaitHeaderText(screen, R.id.fragment_header_tenancy_address, "Garage 7, Mill Lane, NE1 4XY");
        selectTab(screen, R.string.launch_screen_rent);
        awaitHeaderText(screen, R.id.current_balance, "12.50");
        assertEquals(screen.getString(R.string.header_rent_in_credit), ((TextView) screen.findViewById(R.id.in_credit_debt)).getText().toString());
        selectTab(screen, R.string.launch_screen_repairs);
        await(() -> screen.findViewById(R.id.repairs_view_pager) != null);
        assertNull(screen.findViewById(R.id.header_main_line));
    }

    @Test
    public void aRepairCardOpensTheRepairsDetails() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        selectTab(screen, R.string.launch_screen_repairs);
        TextView card = awaitHeaderText(screen, R.id.header_main_line, "Kitchen tap drips");

        ((View) card.getParent()).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(RepairDetailActivity.class.getName(), details.getComponent().getClassName());

        RepairDetailActivity detail = Robolectric.buildActivity(RepairDetailActivity.class, details).setup().get();
        assertEquals(String.format(detail.getString(R.string.repair_detail_order_number), "Kitchen tap drips"),
                ((TextView) detail.findViewById(R.id.repair_title)).getText().toString());
        assertEquals("Kitchen tap drips (Kitchen)", ((TextView) detail.findViewById(R.id.repair_description)).getText().toString());
        LinearLayout steps = detail.findViewById(R.id.repair_step_list);
        assertEquals(3, steps.getChildCount());
        assertEquals("Appointment on 2024-04-22", ((TextView) steps.getChildAt(1).findViewById(R.id.repair_step_subtitle)).getText().toString());
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("sam.tenant", "Sam#Tenant99");
        // One tenancy: its address shows without a spinner
        await(() -> screen.findViewById(R.id.single_tenancy_address).getVisibility() == View.VISIBLE);
        assertEquals("Flat 3, 40 Quay Street", ((TextView) screen.findViewById(R.id.single_tenancy_address_text)).getText().toString());

        screen.findViewById(R.id.activity_launch_screen_settings_change_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog sets its OK handler when it is shown, a message the main looper delivers
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fields = (ViewGroup) findEditText(dialog.getWindow().getDecorView()).getParent();
        ((EditText) fields.getChildAt(0)).setText("Sam#Tenant99");
        ((EditText) fields.getChildAt(1)).setText("Sam#Tenant2025");
        ((EditText) fields.getChildAt(2)).setText("Sam#Tenant2025");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        await(() -> !dialog.isShowing());
        IdentityServiceClient identity = new IdentityServiceClient(new URL(server.serviceUrl("Identity")), false, "sam.tenant", "");
        assertNotNull(identity.authenticateUser("sam.tenant", "Sam#Tenant2025"));
        try {
            identity.authenticateUser("sam.tenant", "Sam#Tenant99");
            fail("the old password no longer signs in");
        } catch (NonRetryableAuthException expected) {
        }
        assertEquals("Sam#Tenant2025", ((Application) screen.getApplication()).getPassword());
    }

    @Test
    public void uploadLogsSendsTheLogToTheLoggingService() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        int before = server.logging.uploads().size();

        View upload = screen.findViewById(R.id.activity_launch_screen_settings_upload_logs);
        // Offered in developer mode, which the test host's settings turn on
        assertTrue(ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false));
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadLogsActivity.class.getName(), next.getComponent().getClassName());

        UploadLogsActivity uploading = Robolectric.buildActivity(UploadLogsActivity.class, next).setup().get();
        await(uploading::isFinishing);
        assertTrue(server.logging.uploads().size() > before);
        assertEquals("alex.tenant", server.logging.uploads().get(server.logging.uploads().size() - 1).user);
    }

    @Test
    public void logOutReturnsToTheLoginScreenWithoutCredentials() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        // The rent and repairs requests the screen started cache their answers; let them land first
        await(() -> screen.getSharedPreferences("launchScreen", 0).getAll().keySet().stream()
                .filter(key -> key.startsWith("getRentBalance_") || key.startsWith("getActiveRepairs_")).count() == 2);

        screen.findViewById(R.id.activity_launch_screen_settings_log_out).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(screen.getSharedPreferences("launchScreen", 0).getAll().isEmpty());
        // Log out clears the user on a background thread, whose account removal the account
        // manager completes later on the main thread
        await(() -> NewAuthenticator.getInstance().getSavedPassword("alex.tenant") == null);
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in on the login screen, then opens the launch screen it leads to. */
    static LaunchScreenActivity openLaunchScreen(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        View error = login.findViewById(R.id.login_error);
        await(() -> shadowOf(login).peekNextStartedActivity() != null || error.getVisibility() == View.VISIBLE);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("sign-in failed: " + ((TextView) login.findViewById(R.id.login_error_title)).getText(), next);
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LaunchScreenActivity> controller = Robolectric.buildActivity(LaunchScreenActivity.class, next).setup();
        LaunchScreenActivity screen = controller.get();
        await(() -> screen.findViewById(R.id.status_panel).getVisibility() == View.GONE);
        return screen;
    }

    static void selectTab(LaunchScreenActivity screen, int labelId) throws Exception {
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        String label = screen.getString(labelId);
        await(() -> findTab(tabs, label) != null);
        findTab(tabs, label).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TabLayout.Tab findTab(TabLayout tabs, String label) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.contentEquals(tabs.getTabAt(i).getText()))
                return tabs.getTabAt(i);
        }
        return null;
    }

    /** Waits until the shown header holds a text view with this id and text. */
    static TextView awaitHeaderText(LaunchScreenActivity screen, int id, String text) throws Exception {
        TextView[] found = new TextView[1];
        await(() -> {
            Fragment header = screen.getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment);
            View view = header == null || header.getView() == null ? null : screen.findViewById(R.id.selected_header_fragment);
            TextView textView = view == null ? null : view.findViewById(id);
            found[0] = textView;
            return textView != null && text.equals(textView.getText().toString());
        });
        return found[0];
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Runs the main looper (where the app posts its UI work) until the condition holds. */
    static void await(BooleanSupplier condition) throws Exception {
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
