package com.renvaro.business;

import static org.junit.Assert.assertTrue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.AuthenticationConfiguration;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.services.X509Utility;

import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import standin.StandInServer;

/**
 * Shared set-up for business tests against the stand-in server: the app's trust store, discovery
 * pointed at the server, and a seed user signed in through the app's own sign-in classes, as the
 * login screen does it. Tests using it need @Config(shadows = {ShadowProviderInstaller.class,
 * selfservice.ShadowDeviceAccountManager.class}, instrumentedPackages = "com.google.android.gms.security").
 */
public final class StandInSignIn {
    public static final String USER = "alex.tenant";
    public static final String PASSWORD = "Tenant#2024";

    private StandInSignIn() {
    }

    /** Trusts the stand-in's certificate, takes fresh settings, points discovery at the stand-in
     * and makes the authenticator. */
    public static void pointAt(StandInServer server) throws Exception {
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
        X509Utility.initialiseTrustManager(ApplicationBase.getGlobalContext());
        ConfigSettings.createInstance();
        DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Environment", server.url());
        createAuthenticator();
        // As the application does on start: the connection state follows the network and the
        // server set-up, not whether someone is signed in yet.
        RemoteConnectionState.getInstance().setIgnoreNoCredentials(true);
    }

    /** The authenticator, configured as the self-service app's. */
    public static void createAuthenticator() {
        NewAuthenticator.createInstance(new AuthenticationConfiguration() {
            @Override
            public String getAccountTypeName() {
                return "com.renvaro.selfservice";
            }

            @Override
            public Class<?> getAuthenticationActivity() {
                return null;
            }

            @Override
            public Class<?> getClientManagementErrorActivity() {
                return null;
            }

            @Override
            public boolean isAnonymousTasksAllowed() {
                return true;
            }
        });
    }

    /** Signs the user in and waits until the credentials are ready and current. */
    public static NewUserCredentials signIn(String user, String password) throws Exception {
        UserLoginResult result = LoginFunctions.tryLoginWithUsernameAndPassword(
                ApplicationBase.getGlobalContext(), user, password, null, null);
        assertTrue("sign-in of " + user + ": " + result.getError(), result.isSuccess());

        final CompletableFuture<NewUserCredentials> ready = new CompletableFuture<>();
        LoginFunctions.createCredentialsFromLoginResult(result, new NewUserCredentials.CredentialReadinessListener() {
            @Override
            public void onCredentialsReady(NewUserCredentials credentials) {
                NewAuthenticator.getInstance().setCurrentCredentials(credentials, true);
                ready.complete(credentials);
            }

            @Override
            public void onCredentialsLoadFailure(NewUserCredentials credentials) {
                ready.completeExceptionally(new AssertionError("credentials not ready", credentials.getLastFailure()));
            }
        });
        return ready.get(30, TimeUnit.SECONDS);
    }
}
