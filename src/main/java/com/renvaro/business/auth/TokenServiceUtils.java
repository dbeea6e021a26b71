package com.renvaro.business.auth;

import a3.d_2;
import a3.q3_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.StringUtility;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthorizationException;

import v7.AppAuthConfiguration;
import v7.AuthorizationRequest;
import v7.AuthorizationResponse;
import v7.AuthorizationService;
import v7.AuthorizationServiceConfiguration;
import v7.EndSessionRequest;
import v7.TokenRequest;
import v7.TokenResponse;
import v7.f_2;
import v7.q_2;
import v7.u_2;

/**
 * Builds the requests and the service object for sign-in, token exchange, refresh and logout, and
 * runs the blocking refresh.
 */
public class TokenServiceUtils {
    private static final String CLIENT_ID = "your-client-id";
    /**
     * %1$s is the package name, so "com.example.app" gives "com.example.app:/oauth2redirect".
     */
    private static final String REDIRECT_URI = "%1$s:/oauth2redirect";
    /**
     * The scopes are split on runs of spaces, so this string yields four scopes.
     */
    private static final String SCOPES = "versaa openid profile offline_access";
    /**
     * Formatted with the client type, for example "client_type:1st_Touch_Mobile".
     */
    private static final String CLIENT_TYPE = "client_type:%1$s";
    private static final String ACR_VALUES = "acr_values";

    /**
     * This holder is written from a callback thread and read only after the latch releases, which
     * orders the write before the read.
     */
    public static class UserLoginResultHolder
    {
        private UserLoginResult userLoginResult;

        private UserLoginResultHolder() {}
    }

    public static void runLoadTokenServiceUrl() {
        setServiceUrlFromLocator();
    }

    /**
     * Starts with no extras, so the activity takes the discovery branch. From a non-Activity
     * context Android requires FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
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

    public static AuthorizationRequest createAuthorizationRequest(
            Context authContext,
            AuthorizationServiceConfiguration config
    ) {
        final f_2 builder = new f_2(
                config,
                Uri.parse(String.format(REDIRECT_URI, authContext.getPackageName()))
        );

        if (TextUtils.isEmpty(SCOPES)) {
            builder.e = null;
        } else {
            String[] scopes = SCOPES.split(" +");
            builder.e = k2.b_2.C(Arrays.asList(scopes == null ? new String[0] : scopes));
        }
        // acr_values carries "client_type:<type>", the same as in the refresh request.
        builder.k = k2.b_2.d(
                Collections.singletonMap(ACR_VALUES, String.format(CLIENT_TYPE, getClientType(authContext))),
                AuthorizationRequest.s
        );

        return new AuthorizationRequest(builder.a, builder.b, builder.c, builder.d, null, null, null, null,
                builder.e, builder.f, builder.g, builder.h, builder.i, builder.j, null, null, null,
                Collections.unmodifiableMap(new HashMap<>(builder.k)));
    }

    public static AuthorizationService createAuthorizationService(
            Context authContext
    ) {

        AppAuthConfiguration appAuthConfig = new AppAuthConfiguration(d_2.D, x7.b_2.a, Boolean.FALSE);

        return new AuthorizationService(authContext, appAuthConfig);
    }

    public static EndSessionRequest createEndSessionRequest(
            Context authContext,
            AuthorizationServiceConfiguration config,
            String idTokenHint
    ) {
        HashMap<String, String> additionalParams = new HashMap<>();
        if (config == null) {
            throw new NullPointerException("configuration cannot be null");
        }
        // A fresh state is generated for each request.
        String state = k2.b_2.o();
        if (state != null) {
            k2.b_2.f("state must not be empty", state);
        }
        // A null hint is allowed, but a non-null hint must not be empty.
        if (idTokenHint != null) {
            k2.b_2.f("idTokenHint must not be empty", idTokenHint);
        }
        Uri redirectUri = Uri.parse(String.format(REDIRECT_URI, authContext.getPackageName()));

        return new EndSessionRequest(config, idTokenHint, redirectUri, state, null,
                android.support.v4.media.b_2.o(additionalParams));
    }

    public static TokenRequest createTokenExchangeRequest(
            Context authContext,
            AuthorizationResponse authResponse
    ) {
        // Unlike the authorization and refresh requests, this value is the bare client type, such
        // as "1st_Touch_Mobile", without the "client_type:" prefix.
        Map<String, String> additionalParams = Collections.singletonMap(ACR_VALUES, getClientType(authContext));
        k2.b_2.g(additionalParams, "additionalExchangeParameters cannot be null");
        String authorizationCode = authResponse.s;
        if (authorizationCode == null) {
            throw new IllegalStateException("authorizationCode not available for exchange request");
        }
        // The client, redirect URI and code verifier come from the original request, so the
        // exchange matches what was authorized.
        AuthorizationRequest request = authResponse.p;
        final u_2 builder = new u_2(request.a, request.b);
        k2.b_2.f("grantType cannot be null or empty", "authorization_code");
        builder.d = "authorization_code";
        Uri redirectUri = request.h;
        if (redirectUri != null) {
            k2.b_2.g(redirectUri.getScheme(), "redirectUri must have a scheme");
        }
        builder.e = redirectUri;
        String codeVerifier = request.l;
        if (codeVerifier != null) {
            q_2.a(codeVerifier);
        }
        builder.i = codeVerifier;
        k2.b_2.i("authorization code must not be empty", authorizationCode);
        builder.g = authorizationCode;
        builder.j = k2.b_2.d(additionalParams, TokenRequest.k);
        String nonce = request.k;
        // An empty nonce is sent as absent.
        if (TextUtils.isEmpty(nonce)) {
            builder.c = null;
        } else {
            builder.c = nonce;
        }
        return builder.a();
    }

    /**
     * This is a refresh grant under the fixed client id, with the same scopes as sign-in.
     */
    public static TokenRequest createTokenRefreshRequest(
            Context authContext,
            AuthorizationServiceConfiguration config,
            String refreshToken
    ) {
        final u_2 builder = new u_2(
                config,
                CLIENT_ID
        );

        k2.b_2.f("grantType cannot be null or empty", "refresh_token");
        builder.d = "refresh_token";
        if (TextUtils.isEmpty(SCOPES)) {
            builder.f = null;
        } else {
            String[] scopes = SCOPES.split(" +");
            builder.f = k2.b_2.C(Arrays.asList(scopes == null ? new String[0] : scopes));
        }
        // A null refresh token passes the check, but a non-null one must not be empty.
        if (refreshToken != null) {
            k2.b_2.f("refresh token cannot be empty if defined", refreshToken);
        }
        builder.h = refreshToken;
        builder.j = k2.b_2.d(
                Collections.singletonMap(ACR_VALUES, String.format(CLIENT_TYPE, getClientType(authContext))),
                TokenRequest.k
        );
        return builder.a();
    }

    /**
     * Package names containing "selfservice" give "Self_Service"; all others give
     * "1st_Touch_Mobile".
     */
    private static String getClientType(Context context) {
        final String clientType = "1st Touch Mobile";
        return context.getPackageName().contains("selfservice")
                ? "Self Service".replace(' ', '_')
                : clientType.replace(' ', '_');
    }

    /**
     * Returns null when the setting is missing or empty. UserLoginTask reads null as no token
     * server. Callers passing the result to Uri.parse need it non-null.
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
        // If both are null, the result stays null. The latch is always counted down so the waiter
        // wakes.
        if (response != null) {
            resultHolder.userLoginResult = new UserLoginResult(response);
        } else if (ex != null) {
            resultHolder.userLoginResult = new UserLoginResult(ex);
        }
        signal.countDown();
    }

    /**
     * Returns before the URL is stored, because the load runs on a new thread.
     */
    public static void loadTokenServiceUrl() {
        new Thread(new TokenServiceBackgroundTask(0)).start();
    }

    /**
     * Blocks the caller until discovery and the token call both complete. Returns null if
     * discovery yields no configuration and no exception.
     */
    public static UserLoginResult performTokenRefresh(
            Context context,
            String refreshToken
    )
    {
        final CountDownLatch signal = new CountDownLatch(1);
        final AtomicReference<AuthorizationService> authServiceRef = new AtomicReference<>();
        final UserLoginResultHolder resultHolder = new UserLoginResultHolder();
        AuthorizationServiceConfiguration.a(
                Uri.parse(getTokenServiceUrl()),
                (configuration, ex) -> {
                    // Every failure path counts the latch down so the wait ends.
                    if (configuration == null || ex != null) {
                        if (ex != null) {
                            resultHolder.userLoginResult = new UserLoginResult(ex);
                        }
                        signal.countDown();
                    } else {
                        TokenRequest tokenRequest = createTokenRefreshRequest(
                                context,
                                configuration,
                                refreshToken
                        );
                        // The service is kept in a reference so it can be released after the wait.
                        authServiceRef.set(createAuthorizationService(context));
                        authServiceRef.get().d(
                                tokenRequest,
                                new TokenRefreshCallback(resultHolder, signal)
                        );
                    }
                }
        );

        try {
            // An interrupt ends the wait early. The method then returns whatever the holder has,
            // possibly null.
            signal.await();
        } catch (InterruptedException e) {
            // Ignore
        }

        // The service is only created once the configuration was fetched
        AuthorizationService authService = authServiceRef.get();
        // Releases the service by unbinding any held connection and clearing the cached client.
        // The flag it checks is set at the end, so this runs at most once per service.
        if (authService != null && !authService.e) {
            com.google.firebase.messaging.u_2 customTabManager = authService.c;
            synchronized (customTabManager) {
                if ((q3_2) customTabManager.l != null) {
                    // The context is held weakly. If it has been collected, there is nothing to
                    // unbind.
                    Context boundContext = (Context) ((WeakReference) customTabManager.i).get();
                    if (boundContext != null) {
                        boundContext.unbindService((q3_2) customTabManager.l);
                    }
                    ((AtomicReference) customTabManager.j).set(null);
                    y7.b_2.d("CustomTabsService is disconnected");
                }
            }
            authService.e = true;
        }

        return resultHolder.userLoginResult;
    }

    public static void setTokenServiceUrl(String url) {
        // Uses the same key that getTokenServiceUrl reads.
        ConfigSettings.getInstance().setValueString("TokenServerUrl", url);
    }
}
