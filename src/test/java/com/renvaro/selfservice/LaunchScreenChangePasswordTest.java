/*
 * Signs in through the shared launch screen set-up, opens the change-password dialog from the
 * settings menu and fills it in. The result is then checked on the Identity service with a
 * separate client: the new password authenticates, the old one is refused, and the application
 * holds the new one.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

public class LaunchScreenChangePasswordTest extends LaunchScreenTest {
    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        LaunchScreenActivity screen = openLaunchScreen("sam.tenant", "Sam#Tenant99");
        // One tenancy: its address shows without a spinner
        await(() -> screen.findViewById(R.id.single_tenancy_address).getVisibility() == View.VISIBLE);
        assertEquals("Flat 3, 40 Quay Street", ((TextView) screen.findViewById(R.id.single_tenancy_address_text)).getText().toString());

        screen.findViewById(R.id.activity_launch_screen_settings_change_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog sets its OK handler when it is shown, a message the main looper delivers
        shadowOf(Looper.getMainLooper()).idle();
        // The fields are found through the first EditText's parent and are taken in child order as
        // the current, the new and the confirmed password.
        ViewGroup fields = (ViewGroup) findEditText(dialog.getWindow().getDecorView()).getParent();
        ((EditText) fields.getChildAt(0)).setText("Sam#Tenant99");
        ((EditText) fields.getChildAt(1)).setText("Sam#Tenant2025");
        ((EditText) fields.getChildAt(2)).setText("Sam#Tenant2025");
        // The dialog's confirm action is its neutral button.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The server is only checked once the dialog has closed.
        await(() -> !dialog.isShowing());
        // This client talks to the server directly, so the check does not rest on the app's own
        // state.
        IdentityServiceClient identity = new IdentityServiceClient(new URL(server.serviceUrl("Identity")), false, "sam.tenant", "");
        assertNotNull(identity.authenticateUser("sam.tenant", "Sam#Tenant2025"));
        try {
            identity.authenticateUser("sam.tenant", "Sam#Tenant99");
            fail("the old password no longer signs in");
        } catch (NonRetryableAuthException expected) {
        }
        assertEquals("Sam#Tenant2025", ((Application) screen.getApplication()).getPassword());
    }
}
