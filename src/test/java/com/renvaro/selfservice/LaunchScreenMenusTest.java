package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The launch screen's forms from a tab, Contact Us and the forms menu; the other jobs of the screen
 * are the other LaunchScreen*Test classes, on the shared set-up in LaunchScreenTest.
 */
public class LaunchScreenMenusTest extends LaunchScreenTest {
    @Test
    public void aTabsFormsContactUsAndTheFormsMenuOpenTheirForms() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        selectTab(screen, R.string.launch_screen_tenancy);
        await(() -> screen.findViewById(R.id.quick_action_1) != null);
        screen.findViewById(R.id.tenancy_forms_list).findViewById(R.id.quick_action_1).performClick();
        assertEquals(TENANCY_FORM, openedForm(screen));

        selectTab(screen, R.string.launch_screen_rent);
        screen.findViewById(R.id.rent_forms_list).findViewById(R.id.quick_action_1).performClick();
        assertEquals(RENT_FORM, openedForm(screen));

        // No "Contact Us" category: the button opens the root form of that name
        View contactUs = screen.findViewById(R.id.activity_launch_screen_menu_contact_us);
        assertEquals(View.VISIBLE, contactUs.getVisibility());
        contactUs.performClick();
        assertEquals(CONTACT_US_FORM, openedForm(screen));

        // The forms menu lists the uncategorised forms
        screen.findViewById(R.id.activity_launch_screen_menu_menu).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_launch_screen_forms_menu).getVisibility());
        ViewGroup extras = screen.findViewById(R.id.other_forms_list);
        assertEquals(1, extras.getChildCount());
        assertEquals("Contact Us", ((TextView) extras.getChildAt(0).findViewById(R.id.fragment_forms_list_item_text)).getText().toString());
        extras.getChildAt(0).performClick();
        assertEquals(CONTACT_US_FORM, openedForm(screen));
    }
}
