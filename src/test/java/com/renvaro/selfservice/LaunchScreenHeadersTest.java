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

/** The launch screen's headers; see LaunchScreenTest. */
@RunWith(RobolectricTestRunner.class)
// The stand-in's JDK HTTPS server runs in this JVM; with Robolectric's Conscrypt as first provider its
// TLS session class fails to initialise (ECFieldF2m), so the JDK's own providers stay in charge.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class LaunchScreenHeadersTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenTest.stopServer();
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
}
