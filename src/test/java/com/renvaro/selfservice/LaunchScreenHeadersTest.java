/*
 * Signs in as a user with two tenancies and checks the header of each tab: the default tenancy's
 * name and address, the rent balance with its in-debt label, and the one active repair.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class LaunchScreenHeadersTest extends LaunchScreenTest {
    @Test
    public void showsTheDefaultTenancyItsRentAndItsActiveRepairs() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");

        // awaitHeaderText waits until the view shows the given text and then returns the view, as
        // the headers fill in after the screen opens.
        TextView name = awaitHeaderText(screen, R.id.fragment_header_tenancy_name, "Alex Morgan");
        assertEquals("12 Elm Road, Newtown, NE1 2AB", ((TextView) screen.findViewById(R.id.fragment_header_tenancy_address)).getText().toString());
        assertNotNull(name);
        // Two tenancies: the address spinner is offered
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switch_tenancy_address).getVisibility());

        selectTab(screen, R.string.launch_screen_rent);
        awaitHeaderText(screen, R.id.current_balance, "45.00");
        // A balance of 45.00 is labelled as debt.
        assertEquals(screen.getString(R.string.header_rent_in_debt), ((TextView) screen.findViewById(R.id.in_credit_debt)).getText().toString());

        selectTab(screen, R.string.launch_screen_repairs);
        // The completed repair R-08002 is not active
        awaitHeaderText(screen, R.id.header_main_line, "Kitchen tap drips");
        assertEquals("Repair R-08001", ((TextView) screen.findViewById(R.id.header_card_top_line)).getText().toString());
    }
}
