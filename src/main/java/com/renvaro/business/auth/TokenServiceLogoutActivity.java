/*
 * Signs the user out at the issuer with an end-session request opened in a custom tab, in two
 * passes of the same activity. The first pass fetches the issuer configuration, sends the request
 * with the IdToken extra as the hint and finishes. The browser result reopens the activity through
 * the return PendingIntent, and that pass just finishes. A failure shows an alert whose positive
 * button finishes the activity.
 */
package com.renvaro.business.auth;

import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.renvaro.android.extensions.ActivityBase;
import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.business.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.EndSessionResponse;

public class TokenServiceLogoutActivity extends ActivityBase implements FragmentDialogCallbackIfc
{
    private final static int DIALOG_ID_ERROR = 1001;
    /**
     * Callers put the ID token under this key; it is read only on the first pass, and a missing
     * extra gives a null hint.
     */
    public static final String ID_TOKEN = "IdToken";
    
    /**
     * The same PendingIntent is the completion and the cancel target, and CLEAR_TOP routes both
     * back here. From API 31 it is mutable so the result extras can be added when it is sent.
     */
    private PendingIntent getReturnIntent()
    {
        Intent i = new Intent(this, TokenServiceLogoutActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
                this,
                0,
                i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * A null configuration or any error shows the alert. Otherwise the tab is launched, the
     * service disposed and the activity finished, leaving the return intent to end the flow.
     */
    private void handleLogoutResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    )
    {
        if (config == null || ex != null){
            processError(ex);
        } else {
            AuthorizationService authService = TokenServiceUtils.createAuthorizationService(this);
            EndSessionRequest logoutRequest = TokenServiceUtils.createEndSessionRequest(
                this,
                config,
                getIntent().getStringExtra(ID_TOKEN)
            );
            PendingIntent returnIntent = getReturnIntent();
            authService.performEndSessionRequest(
                logoutRequest,
                returnIntent,
                returnIntent,
					authService.createCustomTabsIntentBuilder(logoutRequest.toUri()).build()
            );

            authService.dispose();

            finish();
        }
    }

    /**
     * The lambda passes the configuration result straight to handleLogoutResult.
     */
    private void performLogout() {
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(TokenServiceUtils.getTokenServiceUrl()),
                (config, ex) -> handleLogoutResult(config, ex)
        );
    }

    /**
     * ex is null when the configuration came back null without an error. The alert keeps the
     * activity open until it is dismissed.
     */
    private void processError(Exception ex)
    {
        getDialogHelper().showAlert(R.string.activity_token_service_logout_failed_to_logout, DIALOG_ID_ERROR);
        EventLog.logException(LogSeverity.Warning, ex, "Log out failed");
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The window feature has to be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        setContentView(R.layout.activity_token_service_logout);

        // A response without its originating request, or malformed data, fails creation with
        // IllegalArgumentException.
        EndSessionResponse response = EndSessionResponse.fromIntent(getIntent());

        // Any parsed response or returned error means the round trip is done. Without either this
        // is the first pass.
        if (response != null || AuthorizationException.fromIntent(getIntent()) != null) {
            finish();
        } else {
            performLogout();
        }
    }


    @Override
    public void onDialogFragmentPositiveResult(
        DialogFragment fragment,
        int fragmentId
    )
    {
        // Only the error alert finishes the activity.
        if (fragmentId == DIALOG_ID_ERROR) {
            finish();
        }
    }

    @Override
    public void onDialogFragmentNegativeResult(
            DialogFragment fragment,
            int fragmentId
    )
    {

    }

    /**
     * Static bridge to the private handler.
     */
    public static void runLogoutResult(
            TokenServiceLogoutActivity service,
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    )
    {
        service.handleLogoutResult(config, ex);
    }

}
