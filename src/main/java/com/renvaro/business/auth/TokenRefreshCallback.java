package com.renvaro.business.auth;

import java.util.concurrent.CountDownLatch;

import net.openid.appauth.AuthorizationException;

import v7.AuthorizationResponse;
import v7.AuthorizationServiceConfiguration;
import v7.TokenResponse;
import v7.i_2;
import v7.l_2;

/**
 * Shared by two flows, so the meaning of cb and arg depends on the flow. Token results expect a
 * result holder and a latch. Configuration results expect the activity and an authorization
 * response. A mismatched pair fails the casts.
 */
public final class TokenRefreshCallback
    implements i_2, l_2
{
    public final Object cb;
    public final Object arg;

    public TokenRefreshCallback(Object cb, Object arg)
    {
        this.cb = cb;
        this.arg = arg;
    }

    @Override
    final public void a(
            TokenResponse response,
            AuthorizationException ex
    )
    {
        // Used by performTokenRefresh, which blocks on this latch.
        TokenServiceUtils.runTokenRefreshResult(
                (TokenServiceUtils.UserLoginResultHolder)cb,
                (CountDownLatch)arg,
                response,
                ex
        );
    }

    @Override
    final public void b(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex
    ) {
        // Used after sign-in returns, to exchange the authorization code.
        TokenServiceAuthenticateActivity.runTokenExchangeResult(
                (TokenServiceAuthenticateActivity) cb,
                (AuthorizationResponse)arg,
                config,
                ex
        );
    }
}
