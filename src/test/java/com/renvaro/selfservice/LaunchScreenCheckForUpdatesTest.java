/*
 * Adds a form to the server's reference data after sign-in and checks that Check for Updates
 * downloads it. The Community tab, absent at first, appears once the new form is in.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class LaunchScreenCheckForUpdatesTest extends LaunchScreenTest {
    @Test
    public void checkForUpdatesDownloadsANewFormAndShowsItsTab() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        String community = screen.getString(R.string.launch_screen_community);
        await(() -> tabs.getTabCount() > 0);
        // findTab gives null when no tab has that text.
        assertEquals(null, findTab(tabs, community));

        // A new community form, made from the bundled tenancy form, in the stand-in's reference data
        addFormMadeFrom(TENANCY_FORM, "5b1c7e3a-2d4f-4a6b-9c8e-0f1a2b3c4d5e",
                "SS_Request_Tenancy_Information", "SS_Community_Events", "\"Tenancy\"", "\"Community\"");
        View check = screen.findViewById(R.id.activity_launch_screen_settings_check_for_updates);
        assertEquals(View.VISIBLE, check.getVisibility());
        // The tab appears some time after the click, so the test awaits it instead of checking
        // straight away.
        check.performClick();

        await(() -> findTab(tabs, community) != null);
    }
}
