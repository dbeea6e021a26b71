package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.renvaro.business.auth.NewAuthenticator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchScreenClientVersionTest extends LaunchScreenTest {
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
        assertTrue(screen.getSharedPreferences("launchScreen", Context.MODE_PRIVATE).getAll().isEmpty());
        await(() -> NewAuthenticator.getInstance().getSavedPassword("alex.tenant") == null);
    }
}
