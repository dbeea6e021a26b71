/*
 * Adapts two AppAuth callbacks onto untyped fields, so one object can serve either a blocking
 * token refresh or the second configuration fetch of the sign-in activity. Which pair cb and arg
 * must hold depends on which callback the object is handed to. Each method casts without checking,
 * so a mismatched pair fails with ClassCastException.
 */
package com.renvaro.business.auth;

import java.util.concurrent.CountDownLatch;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

public final class TokenRefreshCallback
    implements AuthorizationService.TokenResponseCallback,
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback
{
    public final Object cb;
    public final Object arg;

    public TokenRefreshCallback(Object cb, Object arg)
    {
        this.cb = cb;
        this.arg = arg;
    }

    /**
     * Refresh path: cb must be the holder and arg the latch that performTokenRefresh waits on.
     */
    @Override
    final public void onTokenRequestCompleted(
            TokenResponse response,
            AuthorizationException ex
    )
    {
        TokenServiceUtils.runTokenRefreshResult(
                (TokenServiceUtils.UserLoginResultHolder)cb,
                (CountDownLatch)arg,
                response,
                ex
        );
    }

    /**
     * Sign-in path: cb must be the activity and arg the authorization response being exchanged.
     */
    @Override
    final public void onFetchConfigurationCompleted(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    ) {
        TokenServiceAuthenticateActivity.runTokenExchangeResult(
                (TokenServiceAuthenticateActivity) cb,
                (AuthorizationResponse)arg,
                config,
                ex
        );
    }
}
