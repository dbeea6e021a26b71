package com.renvaro.selfservice;

import static com.renvaro.selfservice.LaunchScreenTest.*;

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

/** One launch screen job in a JVM of its own (the app keeps state in statics); see LaunchScreenTest. */
@RunWith(RobolectricTestRunner.class)
// The stand-in's JDK HTTPS server runs in this JVM; with Robolectric's Conscrypt as first provider its
// TLS session class fails to initialise (ECFieldF2m), so the JDK's own providers stay in charge.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class LaunchScreenChangePasswordTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenTest.stopServer();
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
}
