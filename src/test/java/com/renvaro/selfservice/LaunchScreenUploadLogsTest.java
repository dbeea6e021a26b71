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
public class LaunchScreenUploadLogsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LaunchScreenTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LaunchScreenTest.stopServer();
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
}
