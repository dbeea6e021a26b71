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
public class LaunchScreenRepairDetailsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenTest.stopServer();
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
}
