package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.renvaro.business.auth.NewAuthenticator;

import org.junit.Test;

public class LaunchScreenLogOutTest extends LaunchScreenTest {
    @Test
    public void logOutReturnsToTheLoginScreenWithoutCredentials() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        // The rent and repairs requests the screen started cache their answers; let them land first
        await(() -> screen.getSharedPreferences("launchScreen", Context.MODE_PRIVATE).getAll().keySet().stream()
                .filter(key -> key.startsWith("getRentBalance_") || key.startsWith("getActiveRepairs_")).count() == 2);

        screen.findViewById(R.id.activity_launch_screen_settings_log_out).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(screen.getSharedPreferences("launchScreen", Context.MODE_PRIVATE).getAll().isEmpty());
        // Log out clears the user on a background thread, whose account removal the account
        // manager completes later on the main thread
        await(() -> NewAuthenticator.getInstance().getSavedPassword("alex.tenant") == null);
    }
}
