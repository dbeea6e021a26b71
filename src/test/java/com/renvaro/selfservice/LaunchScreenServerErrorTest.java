package com.renvaro.selfservice;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchScreenServerErrorTest extends LaunchScreenTest {
    @Test
    public void withTheServerDownTheScreenShowsTheFiguresItCached() throws Exception {
        LaunchScreenActivity first = openLaunchScreen("alex.tenant", "Tenant#2024");
        server.stop();

        // Back on the screen later: its requests fail, and the answers cached last time stay shown
        LaunchScreenActivity screen = Robolectric.buildActivity(LaunchScreenActivity.class, new Intent(first.getIntent())).setup().get();
        awaitHeaderText(screen, R.id.fragment_header_tenancy_address, "12 Elm Road, Newtown, NE1 2AB");
        selectTab(screen, R.string.launch_screen_rent);
        awaitHeaderText(screen, R.id.current_balance, "45.00");
    }
}
