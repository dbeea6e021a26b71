/*
 * Checks two settings-menu items. Change My Details, offered because its form is invisible, opens
 * that form, and Reset Reference Data wipes the forms, so every tab goes and a message asks for a
 * restart.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class LaunchScreenResetRefDataTest extends LaunchScreenTest {
    @Test
    public void resetReferenceDataWipesTheFormsAndChangeMyDetailsOpensItsForm() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        // Waiting for tabs first means the later drop to zero shows that the reset wiped forms
        // that had already loaded.
        await(() -> tabs.getTabCount() > 0);

        // Change My Details is an invisible form, so the settings menu offers it
        View changeDetails = screen.findViewById(R.id.activity_launch_screen_settings_change_my_details);
        assertEquals(View.VISIBLE, changeDetails.getVisibility());
        changeDetails.performClick();
        assertEquals(CHANGE_DETAILS_FORM, openedForm(screen));

        screen.findViewById(R.id.activity_launch_screen_settings_reset_refdata).performClick();
        await(() -> tabs.getTabCount() == 0);
        assertEquals("Ref data wiped - please restart the app", ((TextView) screen.findViewById(R.id.dialog_text)).getText().toString());
    }
}
