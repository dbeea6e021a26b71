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
    static StandInServer server;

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

    static EditText findEditText(View view) {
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
