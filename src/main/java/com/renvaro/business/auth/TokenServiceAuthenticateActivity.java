/*
 * Drives a browser-based OpenID Connect sign-in in two passes of the same activity. With no result
 * in its intent, it fetches the issuer configuration, opens the authorization request in a custom
 * tab and finishes. The browser result reopens it through the return PendingIntent; that pass
 * fetches the configuration again and exchanges the code for tokens. On the executor it then
 * builds credentials and installs them on NewAuthenticator. The static run methods let the
 * callback and task classes reach the private handlers, and failures go through processError.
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
import com.renvaro.business.UserLoginResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class TokenServiceAuthenticateActivity extends ActivityBase implements FragmentDialogCallbackIfc
{
    private final static int DIALOG_ID_ERROR = 1001;
    public static final String INTENT_TOKEN_SERVICE_AUTHENTICATE = "com.renvaro.application.intent.tokenserviceauthenticate";

    /**
     * One worker thread, so the response task and the login task run one at a time in submission
     * order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * The same PendingIntent is the completion and the cancel target. CLEAR_TOP routes the result
     * back to this activity class. From API 31 the intent is mutable so the result extras can be
     * added when it is sent.
     */
    private PendingIntent getReturnIntent()
    {
        Intent i = new Intent(this, TokenServiceAuthenticateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
                this,
                0,
                i,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    private void handleCreateResponse(AuthorizationResponse response)
    {
        processTokenServiceResponse(response);
    }

    /**
     * First-pass step after the configuration fetch. A null configuration or any error shows the
     * alert. Otherwise the tab is launched, the service disposed and the activity finished, so the
     * flow continues only when the return intent restarts this activity.
     */
    private void handleAuthenticationResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    )
    {
        if (config == null || ex != null){
            processError(ex);
        } else {
            AuthorizationService authService = TokenServiceUtils.createAuthorizationService(this);
            AuthorizationRequest request = TokenServiceUtils.createAuthorizationRequest(this, config);
            PendingIntent returnIntent = getReturnIntent();
            authService.performAuthorizationRequest(
                request,
                returnIntent,
                returnIntent,
					authService.createCustomTabsIntentBuilder(request.toUri()).build()
            );
            authService.dispose();

            finish();
        }
    }


    /**
     * Runs on the executor. The credentials are installed as soon as createCredentialsFromLogin
     * returns. The listener later either finishes the activity or shows the alert with the last
     * failure. If creation throws, nothing is installed.
     */
    private void handleLoginResponse(TokenResponse response)
    {
        UserLoginResult userLoginResult = new UserLoginResult(response);
        try {
            NewUserCredentials newCredentials = NewUserCredentials.createCredentialsFromLogin(
                userLoginResult,
                new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsReady(NewUserCredentials credentials) {
                        finish();
                    }

                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials credentials) {
                        processError(credentials.getLastFailure());
                    }
                }
            );

            NewAuthenticator.getInstance().setCurrentCredentials(newCredentials);
        }
        catch (AuthenticationOperationException e)
        {
            processError(e);
        }
    }

    /**
     * A null response counts as failure even without an exception. A good response goes to the
     * executor as task type 0, which leads to handleLoginResponse.
     */
    private void handleTokenResponseResult(
            TokenResponse authResponse,
            AuthorizationException ex
    ) {
        if (authResponse == null || ex != null) {
            processError(ex);
        } else {
            executor.execute(new TokenServiceResponseTask(
                    this,
                    authResponse,
                    0
            ));
        }
    }

    /**
     * Second-pass configuration result, reached through TokenRefreshCallback with the
     * authorization response as payload. The code exchange reports through
     * TokenServiceAuthenticateCallback, so its result lands in handleTokenResponseResult.
     */
    private void handleTokenExchangeResult(
            AuthorizationResponse response,
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    ) {
        if (config == null || ex != null) {
            processError(ex);
        } else {
            AuthorizationService authService = TokenServiceUtils.createAuthorizationService(this);
            TokenRequest tokenRequest = TokenServiceUtils.createTokenExchangeRequest(this, response);
            authService.performTokenRequest(
                    tokenRequest,
                    new TokenServiceAuthenticateCallback(this)
            );
            authService.dispose();
        }
    }

    /**
     * First pass; the configuration result reaches handleAuthenticationResult.
     */
    private void performAuthentication() {
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(TokenServiceUtils.getTokenServiceUrl()),
                new TokenServiceAuthenticateCallback(this)
        );
    }

    /**
     * Only shows the alert and logs; the activity stays open until the alert's positive button
     * finishes it. ex is null when the configuration came back null without an error.
     */
    private void processError(Exception ex)
    {
        getDialogHelper().showAlert(R.string.activity_token_service_authenticate_failed_to_authenticate, DIALOG_ID_ERROR);
        EventLog.logException(LogSeverity.Warning, ex, "Authentication failed");
    }

    /**
     * The configuration is fetched again rather than kept, since the first-pass instance finished
     * before the browser returned.
     */
    private void processTokenServiceResponse(AuthorizationResponse response) {
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(TokenServiceUtils.getTokenServiceUrl()),
                new TokenRefreshCallback(this, response)
        );
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The window feature has to be requested before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        setContentView(R.layout.activity_token_service_authenticate);

        // The library reads the extras it wrote into the return intent; malformed extras fail
        // creation with IllegalArgumentException instead of falling back to a fresh sign-in.
        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException authEx = AuthorizationException.fromIntent(getIntent());

        // An error in the intent wins over a response. A response goes to the executor as task
        // type 1. Neither means this is the first pass.
        if (authEx != null) {
            processError(authEx);
        } else if (response != null) {
            executor.execute(new TokenServiceResponseTask(
                    this,
                    response,
                    1
            ));
        } else {
            performAuthentication();
        }
    }


    @Override
    public void onDialogFragmentPositiveResult(
        DialogFragment fragment,
        int fragmentId
    )
    {
        // Only the error alert ends the activity; the negative button does nothing.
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
     * Bridges for the callback and task classes, which cannot call the private handlers directly.
     */
    public static void runOnCreateResponse(
            TokenServiceAuthenticateActivity service,
            AuthorizationResponse response
    )
    {
        service.handleCreateResponse(response);
    }

    public static void runTokenExchangeResult(
            TokenServiceAuthenticateActivity service,
            AuthorizationResponse response,
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    )
    {
        service.handleTokenExchangeResult(response, config, ex);
    }

    public static void runTokenResponseResult(
            TokenServiceAuthenticateActivity service,
            TokenResponse tokenResponse,
            AuthorizationException ex
    )
    {
        service.handleTokenResponseResult(tokenResponse, ex);
    }

    public static void runAuthenticationResult(
            TokenServiceAuthenticateActivity service,
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    )
    {
        service.handleAuthenticationResult(config, ex);
    }

    public static void runLoginResponse(
            TokenServiceAuthenticateActivity service,
            TokenResponse response
    ) {
        service.handleLoginResponse(response);
    }
}
