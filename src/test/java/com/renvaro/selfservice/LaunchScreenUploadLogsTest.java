/*
 * Opens the launch screen as the seed user, taps the settings' upload-logs entry, runs the
 * UploadLogsActivity it starts until it finishes, and checks that the server's logging service
 * recorded a new upload from that user.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renvaro.business.config.ConfigSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchScreenUploadLogsTest extends LaunchScreenTest {
    @Test
    public void uploadLogsSendsTheLogToTheLoggingService() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        // Uploads are counted first so the test can tell its own upload from any that came before
        // it.
        int before = server.logging.uploads().size();

        View upload = screen.findViewById(R.id.activity_launch_screen_settings_upload_logs);
        // Offered in developer mode, which the test host's settings turn on
        assertTrue(ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false));
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadLogsActivity.class.getName(), next.getComponent().getClassName());

        UploadLogsActivity uploading = Robolectric.buildActivity(UploadLogsActivity.class, next).setup().get();
        // The test takes the activity finishing as the end of the upload, and only then checks the
        // server.
        await(uploading::isFinishing);
        assertTrue(server.logging.uploads().size() > before);
        // The newest upload is the last one in the list.
        assertEquals("alex.tenant", server.logging.uploads().get(server.logging.uploads().size() - 1).user);
    }
}
