package com.renvaro.business.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.R;
import com.renvaro.business.StandInSignIn;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.business.taskqueue.TaskQueueService;
import com.renvaro.selfservice.ShadowDeviceAccountManager;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.ShadowProviderInstaller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Sign-in through NewAuthenticator, UserLoginTask and LoginFunctions against the stand-in server,
 * with discovery pointed at it the way the app does (DiscoveryServiceConfiguration), and the
 * credentials taken up as the login screen takes them up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class SignInTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StandInServer server;
    private Context context;
    private String accountType;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        accountType = context.getString(R.string.account_type);
        // no task queue service in this host: taking up credentials asks it to refresh its list
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context, TaskQueueService.class));
    }

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    /** Starts the stand-in, points discovery at it and creates the authenticator as Application does. */
    private void startServer(File dataDir) throws Exception {
        server = dataDir == null ? StandInServer.start(0)
                : StandInServer.start(0, dataDir, new File(StandInServer.DEFAULT_KEYSTORE), StandInServer.DEFAULT_KEYSTORE_PASSWORD);
        StandInSignIn.pointAt(server);
    }

    @Test
    public void rightPasswordStoresCredentialsAndAddsTheAccount() throws Exception {
        startServer(null);

        UserLoginResult result = signIn("alex.tenant", "Tenant#2024");

        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        NewAuthenticator auth = NewAuthenticator.getInstance();
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        NewUserCredentials creds = auth.getCurrentCredentials();
        assertEquals("alex.tenant", creds.getUserName());
        assertEquals("Alex Morgan", creds.getDisplayName());
        assertTrue(creds.isEncryptionKeyAvailable());
        assertEquals("P-1001", creds.getUserProperties().getUserProperty("PersonId"));
        assertEquals("alex.tenant", auth.getLastUser());

        AccountManager accounts = AccountManager.get(context);
        Account[] added = accounts.getAccountsByType(accountType);
        assertEquals(1, added.length);
        assertEquals("alex.tenant", added[0].name);
        assertEquals("Tenant#2024", accounts.getPassword(added[0]));
        assertEquals(result.getPassToken(), creds.getPassToken());
    }

    @Test
    public void wrongPasswordIsTheCredentialsFailureTheLoginScreenShows() throws Exception {
        startServer(null);

        UserLoginResult result = signIn("alex.tenant", "not-the-password");

        assertFalse(result.isSuccess());
        // LoginActivity unwraps the NonRetryableAuthException and shows the credentials message for 54004
        assertTrue(String.valueOf(result.getError()), result.isNonRetryableCredentialFailure());
        assertEquals(54004, ((ServiceFaultException) result.getError().getCause()).getFault().getErrorCode());
        assertEquals(0, AccountManager.get(context).getAccountsByType(accountType).length);
        assertNotEquals(CredentialsState.Valid, NewAuthenticator.getInstance().getCredentialsState());
    }

    @Test
    public void clientBelowTheServersMinimumVersionIsRefused() throws Exception {
        Path data = temp.newFolder("data").toPath();
        Path seed = new File(StandInServer.DEFAULT_DATA).toPath();
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path from : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(from)) {
                    Path to = data.resolve(seed.relativize(from).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to);
                }
        }
        Path settings = data.resolve("settings.txt");
        Files.writeString(settings, Files.readString(settings)
                .replaceAll("minimumClientVersion = .*", "minimumClientVersion = 99.0.0.0"));
        startServer(data.toFile());

        UserLoginResult result = signIn("alex.tenant", "Tenant#2024");

        assertFalse(result.isSuccess());
        assertTrue(result.isClientValidationFailure());
        assertTrue(result.getClientValidationResult().getMessage(), result.getClientValidationResult().getMessage().contains("99.0.0.0"));
        assertEquals(0, AccountManager.get(context).getAccountsByType(accountType).length);
    }

    @Test
    public void tokenServiceRefreshSignsInAgainThroughUserLoginTask() throws Exception {
        startServer(null);
        TokenServiceUtils.setTokenServiceUrl(server.tokenService.issuer());
        String firstRefreshToken = server.tokenService.issueRefreshToken("alex.tenant", "Tenant#2024");

        // the tokens a completed token-service sign-in gives, taken up as credentials
        UserLoginResult tokens = offMain(() -> TokenServiceUtils.performTokenRefresh(context, firstRefreshToken));
        assertTrue(String.valueOf(tokens == null ? null : tokens.getError()), tokens != null && tokens.isSuccess());
        takeUp(tokens);
        NewAuthenticator auth = NewAuthenticator.getInstance();
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        AccountManager accounts = AccountManager.get(context);
        Account account = auth.getCurrentCredentials().getAccount();
        String storedRefreshToken = accounts.getPassword(account);
        assertEquals(tokens.getPassword(), storedRefreshToken);

        // the session is renewed with the stored refresh token (UserLoginTask's token path)
        assertTrue(offMain(() -> auth.retryAuthentication(context)));
        long end = System.currentTimeMillis() + 20000;
        while (auth.isAuthenticationInProgress() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        String renewed = accounts.getPassword(account);
        assertNotNull(renewed);
        assertNotEquals(storedRefreshToken, renewed);
        assertEquals("alex.tenant", auth.getCurrentCredentials().getUserName());
    }

    /** The login screen's sign-in: UserLoginTask, then the credentials taken up by NewAuthenticator. */
    private UserLoginResult signIn(String user, String password) throws Exception {
        AtomicReference<UserLoginResult> outcome = new AtomicReference<>();
        UserLoginTask task = new UserLoginTask(context, user, password, null, null) {
            @Override
            public void onPostExecute(UserLoginResult result) {
                outcome.set(result);
            }

            @Override
            public void onCancelled() {
            }
        };
        offMain(() -> {
            task.run();
            return null;
        });
        if (outcome.get().isSuccess())
            takeUp(outcome.get());
        return outcome.get();
    }

    /** What LoginActivity's task does with a successful result, waiting until the credentials are ready. */
    private void takeUp(UserLoginResult result) throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        LoginFunctions.setAttemptInProgress(true);
        NewUserCredentials creds = LoginFunctions.createCredentialsFromLoginResult(result,
                new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsReady(NewUserCredentials c) {
                        NewAuthenticator.getInstance().setCurrentCredentials(c, true);
                        LoginFunctions.setAttemptInProgress(false);
                        ready.countDown();
                    }

                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials c) {
                        NewAuthenticator.getInstance().setCurrentCredentials(c, false);
                        LoginFunctions.setAttemptInProgress(false);
                        ready.countDown();
                    }
                });
        NewAuthenticator.getInstance().setCurrentCredentials(creds);
        assertTrue("credentials ready", ready.await(20, TimeUnit.SECONDS));
    }

    /** Runs blocking work off the main thread, letting the main looper deliver AppAuth's callbacks. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 30000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.SECONDS);
    }
}
