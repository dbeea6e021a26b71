/*
 * Signs in through the shared launch-screen set-up, switches the tenancy spinner from the first
 * tenancy to the second, and checks that the header, the rent tab and the repairs tab all follow
 * the new selection.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class LaunchScreenSwitchTenancyTest extends LaunchScreenTest {
    @Test
    public void switchingTenancyShowsTheOtherTenancysAddressRentAndRepairs() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("alex.tenant", "Tenant#2024");
        awaitHeaderText(screen, R.id.fragment_header_tenancy_address, "12 Elm Road, Newtown, NE1 2AB");

        Spinner spinner = screen.findViewById(R.id.tenancy_address_spinner);
        // Item 1 is checked before it is selected, so a change in the spinner's order fails here
        // rather than at a later header wait.
        assertEquals("Garage 7, Mill Lane", ((Tenancy) spinner.getItemAtPosition(1)).getDisplayName());
        spinner.setSelection(1);

        // The header reloads after the selection changes, so its new address is awaited rather
        // than read at once.
        awaitHeaderText(screen, R.id.fragment_header_tenancy_address, "Garage 7, Mill Lane, NE1 4XY");
        selectTab(screen, R.string.launch_screen_rent);
        awaitHeaderText(screen, R.id.current_balance, "12.50");
        assertEquals(screen.getString(R.string.header_rent_in_credit), ((TextView) screen.findViewById(R.id.in_credit_debt)).getText().toString());
        selectTab(screen, R.string.launch_screen_repairs);
        await(() -> screen.findViewById(R.id.repairs_view_pager) != null);
        assertNull(screen.findViewById(R.id.header_main_line));
    }
}
