package com.renvaro.business.auth;

import net.openid.appauth.AuthorizationException;

import v7.AuthorizationServiceConfiguration;
import v7.TokenResponse;
import v7.i_2;
import v7.l_2;

/**
 * Routes library callbacks to the activity. Method a receives token results, and method b receives
 * configuration fetch results.
 */
public final class TokenServiceAuthenticateCallback
    implements l_2, i_2
{
    public final TokenServiceAuthenticateActivity activity;

    public TokenServiceAuthenticateCallback(
            TokenServiceAuthenticateActivity activity
    ) {
        this.activity = activity;
    }

    @Override
    final public void a(
            TokenResponse response,
            AuthorizationException ex
    )
    {
        TokenServiceAuthenticateActivity.runTokenResponseResult(activity, response, ex);
    }

    @Override
    final public void b(
        AuthorizationServiceConfiguration config,
        AuthorizationException ex
    ) {
        TokenServiceAuthenticateActivity.runAuthenticationResult(activity, config, ex);
    }
}
