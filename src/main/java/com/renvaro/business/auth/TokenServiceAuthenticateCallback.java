/*
 * Holds one activity reference and forwards both AppAuth results to its static bridges. The same
 * class therefore serves the first-pass configuration fetch and the later code exchange.
 */
package com.renvaro.business.auth;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

/**
 * Routes library callbacks to the activity. onTokenRequestCompleted receives token results, and
 * onFetchConfigurationCompleted receives configuration fetch results.
 */
public final class TokenServiceAuthenticateCallback
    implements AuthorizationServiceConfiguration.RetrieveConfigurationCallback,
        AuthorizationService.TokenResponseCallback
{
    public final TokenServiceAuthenticateActivity activity;

    public TokenServiceAuthenticateCallback(
            TokenServiceAuthenticateActivity activity
    ) {
        this.activity = activity;
    }

    /**
     * Code exchange result; a good response leads to the login task on the activity's executor.
     */
    @Override
    final public void onTokenRequestCompleted(
            TokenResponse response,
            AuthorizationException ex
    )
    {
        TokenServiceAuthenticateActivity.runTokenResponseResult(activity, response, ex);
    }

    /**
     * Configuration result from performAuthentication; on success it leads to opening the browser.
     */
    @Override
    final public void onFetchConfigurationCompleted(
        AuthorizationServiceConfiguration config,
        AuthorizationException ex
    ) {
        TokenServiceAuthenticateActivity.runAuthenticationResult(activity, config, ex);
    }
}
