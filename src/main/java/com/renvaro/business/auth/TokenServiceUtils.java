/*
 * Collects the OpenID Connect plumbing shared by the sign-in, sign-out and login-task code. It
 * builds AppAuth services and the authorization, token exchange, refresh and end-session requests.
 * It also keeps the token server URL in ConfigSettings under TokenServerUrl. performTokenRefresh
 * runs a refresh synchronously: it fetches the issuer configuration, sends the refresh request and
 * blocks on a latch until the outcome is stored in a holder. UserLoginTask takes a null URL from
 * getTokenServiceUrl to mean no token server.
 */
package com.renvaro.business.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

public class TokenServiceUtils {
    private static final String CLIENT_ID = "your-client-id";
    /**
     * Formatted with the package name, so a package a.b gives a.b:/oauth2redirect. The same URI
     * serves the sign-in and sign-out redirects.
     */
    private static final String REDIRECT_URI = "%1$s:/oauth2redirect";
    private static final String SCOPES = "versaa openid profile offline_access";
    private static final String CLIENT_TYPE = "client_type:%1$s";
    private static final String ACR_VALUES = "acr_values";

    /**
     * Written on the callback thread and read by performTokenRefresh after the latch opens; the
     * countDown and await pair makes the write visible. The field stays null if neither a response
     * nor an error arrives.
     */
    public static class UserLoginResultHolder
    {
        private UserLoginResult userLoginResult;

        private UserLoginResultHolder() {}
    }

    public static void runLoadTokenServiceUrl() {
        setServiceUrlFromLocator();
    }

    public static void authenticate(Context context)
    {
        context.startActivity(
                new Intent(
                        context,
                        TokenServiceAuthenticateActivity.class
                )
        );
    }

    public static void runTokenRefreshResult(
            UserLoginResultHolder holder,
            CountDownLatch signal,
            TokenResponse response,
            AuthorizationException ex
    )
    {
        storeTokenRefreshResult(holder, signal, response, ex);
    }

    /**
     * Code-flow request with the fixed client and scopes, plus acr_values built from the client
     * type, for example client_type:1st_Touch_Mobile.
     */
    public static AuthorizationRequest createAuthorizationRequest(
            Context authContext,
            AuthorizationServiceConfiguration config
    ) {
        final AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                config,
                CLIENT_ID,
                ResponseTypeValues.CODE,
                Uri.parse(String.format(REDIRECT_URI, authContext.getPackageName()))
        );

        builder.setScope(SCOPES);
        builder.setAdditionalParameters(
                Collections.singletonMap(ACR_VALUES, String.format(CLIENT_TYPE, getClientType(authContext)))
        );

        return builder.build();
    }

    /**
     * Each call makes a new service that the caller must dispose. Any installed browser may host
     * the tab, and issuer HTTPS checking stays on.
     */
    public static AuthorizationService createAuthorizationService(
            Context authContext
    ) {

        AppAuthConfiguration appAuthConfig = new AppAuthConfiguration.Builder()
                .setBrowserMatcher(AnyBrowserMatcher.INSTANCE)
                .setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)
                .setSkipIssuerHttpsCheck(false)
                .build();

        return new AuthorizationService(authContext, appAuthConfig);
    }

    public static EndSessionRequest createEndSessionRequest(
            Context authContext,
            AuthorizationServiceConfiguration config,
            String idTokenHint
    ) {
        HashMap<String, String> additionalParams = new HashMap<>();
        // The builder throws NullPointerException for a null configuration and generates a fresh
        // state for each request. A null hint is allowed, but a non-null hint must not be empty.
        Uri redirectUri = Uri.parse(String.format(REDIRECT_URI, authContext.getPackageName()));

        return new EndSessionRequest.Builder(config)
                .setIdTokenHint(idTokenHint)
                .setPostLogoutRedirectUri(redirectUri)
                .setAdditionalParameters(additionalParams)
                .build();
    }

    public static TokenRequest createTokenExchangeRequest(
            Context authContext,
            AuthorizationResponse authResponse
    ) {
        Map<String, String> additionalParams = Collections.singletonMap(ACR_VALUES, getClientType(authContext));
        // The client, redirect URI and code verifier come from the original request, so the
        // exchange matches what was authorized. Without an authorization code this throws
        // IllegalStateException.
        return authResponse.createTokenExchangeRequest(additionalParams);
    }

    /**
     * Refresh-token grant with the fixed client and scopes, carrying the same prefixed acr_values
     * as the authorization request.
     */
    public static TokenRequest createTokenRefreshRequest(
            Context authContext,
            AuthorizationServiceConfiguration config,
            String refreshToken
    ) {
        // A null refresh token is allowed, but a non-null one must not be empty.
        return new TokenRequest.Builder(config, CLIENT_ID)
                .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                .setScope(SCOPES)
                .setRefreshToken(refreshToken)
                .setAdditionalParameters(
                        Collections.singletonMap(ACR_VALUES, String.format(CLIENT_TYPE, getClientType(authContext))))
                .build();
    }

    /**
     * Chooses by package name: one containing selfservice gives Self_Service, any other gives
     * 1st_Touch_Mobile, with spaces replaced by underscores.
     */
    private static String getClientType(Context context) {
        final String clientType = "1st Touch Mobile";
        return context.getPackageName().contains("selfservice")
                ? "Self Service".replace(' ', '_')
                : clientType.replace(' ', '_');
    }

    /**
     * Returns null when the setting is absent or its value is null or empty, never an empty
     * string.
     */
    public static String getTokenServiceUrl() {
        if (ConfigSettings.getInstance().hasSetting("TokenServerUrl")) {
            String tokenServerUrl = ConfigSettings.getInstance().getValueString("TokenServerUrl");
            if (!StringUtility.isNullOrEmpty(tokenServerUrl)) 
                return tokenServerUrl;
        }

        return null;
    }
    
    private static void setServiceUrlFromLocator(){
        setTokenServiceUrl(ServiceLocator.Instance.getTokenServiceUri());
    }

    private static void storeTokenRefreshResult(
            UserLoginResultHolder resultHolder,
            CountDownLatch signal,
            TokenResponse response,
            AuthorizationException ex
    )
    {
        // A response wins over an error. When both are null, the holder keeps its earlier value,
        // and the latch is released in every case.
        if (response != null) {
            resultHolder.userLoginResult = new UserLoginResult(response);
        } else if (ex != null) {
            resultHolder.userLoginResult = new UserLoginResult(ex);
        }
        signal.countDown();
    }

    /**
     * A new thread copies the URI from ServiceLocator into the setting. getTokenServiceUrl may
     * still see the old value until that thread has run.
     */
    public static void loadTokenServiceUrl() {
        new Thread(new TokenServiceBackgroundTask(0)).start();
    }

    /**
     * Blocks the calling thread until the latch is counted down, either in the
     * configuration-failure branch or by storeTokenRefreshResult. Returns null when the
     * configuration is null without an error, or when the token callback gets neither a response
     * nor an error.
     */
    public static UserLoginResult performTokenRefresh(
            Context context,
            String refreshToken
    )
    {
        final CountDownLatch signal = new CountDownLatch(1);
        // Lets the service created inside the callback be disposed after the wait; it stays empty
        // when the configuration fetch failed.
        final AtomicReference<AuthorizationService> authServiceRef = new AtomicReference<>();
        final UserLoginResultHolder resultHolder = new UserLoginResultHolder();
        AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(getTokenServiceUrl()),
                (configuration, ex) -> {
                    if (configuration == null || ex != null) {
                        if (ex != null) {
                            resultHolder.userLoginResult = new UserLoginResult(ex);
                        }
                        // The latch must be released on failure too, or the await below never
                        // returns.
                        signal.countDown();
                    } else {
                        TokenRequest tokenRequest = createTokenRefreshRequest(
                                context,
                                configuration,
                                refreshToken
                        );
                        authServiceRef.set(createAuthorizationService(context));
                        // The service is not disposed here; that waits until after the latch
                        // opens.
                        authServiceRef.get().performTokenRequest(
                                tokenRequest,
                                new TokenRefreshCallback(resultHolder, signal)
                        );
                    }
                }
        );

        try {
            signal.await();
        } catch (InterruptedException e) {
            // Ignore
        }

        // The service is only created once the configuration was fetched
        AuthorizationService authService = authServiceRef.get();
        // Releases the service: unbinds any held custom tabs connection. Disposing twice does
        // nothing.
        if (authService != null) {
            authService.dispose();
        }

        return resultHolder.userLoginResult;
    }

    /**
     * Overwrites the value getTokenServiceUrl reads.
     */
    public static void setTokenServiceUrl(String url) {
        ConfigSettings.getInstance().setValueString("TokenServerUrl", url);
    }
}
