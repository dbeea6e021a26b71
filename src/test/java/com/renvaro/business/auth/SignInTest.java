package com.renvaro.business.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Sign-in through NewAuthenticator, UserLoginTask and LoginFunctions against the stand-in server,
 * with discovery pointed at it the way the app does (DiscoveryServiceConfiguration), and the
 * credentials taken up as the login screen takes them up; and the token service's sign-in and
 * sign-out through their activities, the test playing the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class SignInTest {
    // Stays null until startServer runs, and stop only shuts down a server that was started.
    private StandInServer server;
    private Context context;
    // The account type the app's accounts use. Each test counts the accounts of this type to see
    // what sign-in added.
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
        // A test that fails before startServer leaves the field null, so it is checked first.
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

        // Goes through the private signIn below, not StandInSignIn.signIn, so the result is kept
        // even when sign-in fails.
        UserLoginResult result = signIn("alex.tenant", "Tenant#2024");

        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        NewAuthenticator auth = NewAuthenticator.getInstance();
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        NewUserCredentials creds = auth.getCurrentCredentials();
        assertEquals("alex.tenant", creds.getUserName());
        assertEquals("Alex Morgan", creds.getDisplayName());
        assertTrue(creds.isEncryptionKeyAvailable());
        // The user properties that come with the sign-in carry the person's id.
        assertEquals("P-1001", creds.getUserProperties().getUserProperty("PersonId"));
        assertEquals("alex.tenant", auth.getLastUser());

        AccountManager accounts = AccountManager.get(context);
        Account[] added = accounts.getAccountsByType(accountType);
        // Exactly one account, named after the user, with the password stored as its password.
        assertEquals(1, added.length);
        assertEquals("alex.tenant", added[0].name);
        assertEquals("Tenant#2024", accounts.getPassword(added[0]));
        // The pass token in the credentials is the one the login result carried.
        assertEquals(result.getPassToken(), creds.getPassToken());
    }

    @Test
    public void wrongPasswordIsTheCredentialsFailureTheLoginScreenShows() throws Exception {
        startServer(null);

        UserLoginResult result = signIn("alex.tenant", "not-the-password");

        assertFalse(result.isSuccess());
        // LoginActivity unwraps the NonRetryableAuthException and shows the credentials message for 54004
        assertTrue(String.valueOf(result.getError()), result.isNonRetryableCredentialFailure());
        // The error wraps the ServiceFaultException, which carries fault code 54004 as its cause.
        assertEquals(54004, ((ServiceFaultException) result.getError().getCause()).getFault().getErrorCode());
        // A failed sign-in adds no account and leaves the credentials not valid.
        assertEquals(0, AccountManager.get(context).getAccountsByType(accountType).length);
        assertNotEquals(CredentialsState.Valid, NewAuthenticator.getInstance().getCredentialsState());
    }

    @Test
    public void clientBelowTheServersMinimumVersionIsRefused() throws Exception {
        Path data = StandInServer.copyOfData();
        Path settings = data.resolve("settings.txt");
        // The regex replaces the rest of the minimumClientVersion line, whatever its old value,
        // with 99.0.0.0.
        Files.writeString(settings, Files.readString(settings)
                .replaceAll("minimumClientVersion = .*", "minimumClientVersion = 99.0.0.0"));
        startServer(data.toFile());

        UserLoginResult result = signIn("alex.tenant", "Tenant#2024");

        assertFalse(result.isSuccess());
        assertTrue(result.isClientValidationFailure());
        // The refusal message has to name the minimum version the server asks for.
        assertTrue(result.getClientValidationResult().getMessage(), result.getClientValidationResult().getMessage().contains("99.0.0.0"));
        assertEquals(0, AccountManager.get(context).getAccountsByType(accountType).length);
    }

    @Test
    public void tokenServiceRefreshSignsInAgainThroughUserLoginTask() throws Exception {
        startServer(null);
        TokenServiceUtils.setTokenServiceUrl(server.tokenService.issuer());
        // Gets a refresh token straight from the token service, so no browser round trip is
        // needed.
        String firstRefreshToken = server.tokenService.issueRefreshToken("alex.tenant", "Tenant#2024");

        // the tokens a completed token-service sign-in gives, taken up as credentials
        UserLoginResult tokens = offMain(() -> TokenServiceUtils.performTokenRefresh(context, firstRefreshToken));
        // The message guards against a null result so the assertion can still report it.
        assertTrue(String.valueOf(tokens == null ? null : tokens.getError()), tokens != null && tokens.isSuccess());
        takeUp(tokens);
        NewAuthenticator auth = NewAuthenticator.getInstance();
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        AccountManager accounts = AccountManager.get(context);
        Account account = auth.getCurrentCredentials().getAccount();
        String storedRefreshToken = accounts.getPassword(account);
        // For a token-service sign-in, the account's stored password is the refresh token from the
        // result.
        assertEquals(tokens.getPassword(), storedRefreshToken);

        // the session is renewed with the stored refresh token (UserLoginTask's token path)
        assertTrue(offMain(() -> auth.retryAuthentication(context)));
        long end = System.currentTimeMillis() + 20000;
        while (auth.isAuthenticationInProgress() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        String renewed = accounts.getPassword(account);
        assertNotNull(renewed);
        // Renewal stores a new refresh token in place of the old one.
        assertNotEquals(storedRefreshToken, renewed);
        assertEquals("alex.tenant", auth.getCurrentCredentials().getUserName());
    }

    @Test
    public void tokenServiceLogoutActivityEndsTheSessionOfATokenServiceSignIn() throws Exception {
        startServer(null);
        TokenServiceUtils.setTokenServiceUrl(server.tokenService.issuer());
        // AppAuth needs a browser to open its page, or the sign-in activity has nowhere to send
        // the user.
        installBrowser();

        // sign-in through the app's activity, the test as the browser on the token service's form
        Robolectric.buildActivity(TokenServiceAuthenticateActivity.class).setup();
        Activity signedIn = throughBrowser(TokenServiceAuthenticateActivity.class);
        NewAuthenticator auth = NewAuthenticator.getInstance();
        // the activity finishes when the credentials are ready, and then makes them current
        await(() -> signedIn.isFinishing() && auth.getCredentialsState() == CredentialsState.Valid);
        assertTrue("signed in", signedIn.isFinishing());
        assertEquals(CredentialsState.Valid, auth.getCredentialsState());
        AccountManager accounts = AccountManager.get(context);
        Account account = auth.getCurrentCredentials().getAccount();
        // Kept so it can be used again after sign-out.
        String refreshToken = accounts.getPassword(account);

        // sign-out with the ID token the sign-in stored: the end-session round trip comes back
        Intent logout = new Intent(context, TokenServiceLogoutActivity.class)
                .putExtra(TokenServiceLogoutActivity.ID_TOKEN, accounts.getUserData(account, AccountAuthenticator.IdTokenKey));
        Robolectric.buildActivity(TokenServiceLogoutActivity.class, logout).setup();
        assertTrue("signed out", throughBrowser(TokenServiceLogoutActivity.class).isFinishing());

        // After the end-session round trip, the token service refuses the old refresh token with
        // invalid_grant.
        UserLoginResult refresh = offMain(() -> TokenServiceUtils.performTokenRefresh(context, refreshToken));
        assertFalse(refresh.isSuccess());
        assertTrue(String.valueOf(refresh.getError()), String.valueOf(refresh.getError()).contains("invalid_grant"));
    }

    /** The login screen's sign-in: UserLoginTask, then the credentials taken up by NewAuthenticator. */
    private UserLoginResult signIn(String user, String password) throws Exception {
        // The result is set on the worker thread and read here once offMain has returned.
        AtomicReference<UserLoginResult> outcome = new AtomicReference<>();
        // onPostExecute is overridden only to capture the result, and onCancelled to do nothing.
        UserLoginTask task = new UserLoginTask(context, user, password, null, null) {
            @Override
            public void onPostExecute(UserLoginResult result) {
                outcome.set(result);
            }

            @Override
            public void onCancelled() {
            }
        };
        // run executes the task synchronously on offMain's worker thread.
        offMain(() -> {
            task.run();
            return null;
        });
        // Only a successful result is taken up as credentials.
        if (outcome.get().isSuccess())
            takeUp(outcome.get());
        return outcome.get();
    }

    /** What LoginActivity's task does with a successful result, waiting until the credentials are ready. */
    private void takeUp(UserLoginResult result) throws Exception {
        // The latch counts down on both ready and failure, so the wait below ends either way. Only
        // the 20-second timeout fails the assertion.
        CountDownLatch ready = new CountDownLatch(1);
        // Marks a login attempt as in progress. Both callbacks clear it.
        LoginFunctions.setAttemptInProgress(true);
        NewUserCredentials creds = LoginFunctions.createCredentialsFromLoginResult(result,
                new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsReady(NewUserCredentials c) {
                        // Ready credentials become current with the flag true.
                        NewAuthenticator.getInstance().setCurrentCredentials(c, true);
                        LoginFunctions.setAttemptInProgress(false);
                        ready.countDown();
                    }

                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials c) {
                        // Credentials that failed to load are still made current, but with the
                        // flag false.
                        NewAuthenticator.getInstance().setCurrentCredentials(c, false);
                        LoginFunctions.setAttemptInProgress(false);
                        ready.countDown();
                    }
                });
        // Makes the new credentials current before their readiness is known. The callbacks above
        // then decide the final state.
        NewAuthenticator.getInstance().setCurrentCredentials(creds);
        assertTrue("credentials ready", ready.await(20, TimeUnit.SECONDS));
    }

    /** A browser on the device, as AppAuth looks for one: a full http/https viewer. */
    private void installBrowser() {
        // An installed package with one signature, standing in as the browser.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "1";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(context.getPackageManager()).installPackage(browser);
        // The filter makes it a viewer of http and https links that can be browsed by default.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ComponentName view = new ComponentName(browser.packageName, browser.packageName + ".View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(view);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(view, web);
    }

    /**
     * An AppAuth round trip the app's activity started: AppAuth's activity opens the page, the
     * test as the browser follows it (filling in the sign-in form where there is one) and opens the
     * redirect, which AppAuth hands back to a new instance of the app's activity.
     */
    private <T extends Activity> T throughBrowser(Class<T> activity) throws Exception {
        // The first activity the app's activity starts is AppAuth's management activity, set up
        // from that intent.
        ActivityController<AuthorizationManagementActivity> appAuth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, nextStarted()).setup();
        // The next started intent is the browser's, and its data is the page to open.
        URL page = new URL(nextStarted().getDataString());
        HttpURLConnection http = (HttpURLConnection) page.openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        http.setInstanceFollowRedirects(false);
        // A 200 is the sign-in form. Any other code is taken as the redirect itself, as sign-out
        // gives.
        if (http.getResponseCode() == 200) {
            // the sign-in form: its hidden fields with the user and password, posted back to the page
            String html = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(StandInSignIn.USER, StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(StandInSignIn.PASSWORD, StandardCharsets.UTF_8));
            // Captures the name and value of each hidden input, only where the attributes appear
            // in exactly this order.
            Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
            while (hidden.find())
                form.append('&').append(URLEncoder.encode(hidden.group(1), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\"").replace("&amp;", "&"), StandardCharsets.UTF_8));
            // A fresh connection to the same page, used to post the form.
            http = (HttpURLConnection) page.openConnection();
            http.setInstanceFollowRedirects(false);
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Either path has to end in a redirect. The page URL is the message if it does not.
        assertEquals(page.toString(), 302, http.getResponseCode());
        // AppAuth's activity is paused while the browser is in front.
        appAuth.pause();
        // The redirect receiver gets the Location URI and starts AppAuth's activity again with it.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(http.getHeaderField("Location")))).create();
        // Delivers that intent to the paused AppAuth activity, which then starts the app's
        // activity with the result.
        appAuth.newIntent(nextStarted()).resume();
        return Robolectric.buildActivity(activity, nextStarted()).setup().get();
    }

    /** The next activity started, waiting for it while the main looper runs. */
    private static Intent nextStarted() throws Exception {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = {null};
        // Each poll removes the intent it reads from Robolectric's queue of started activities.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // await returns silently on timeout, so this assertion is what fails when nothing started
        // within 30 seconds.
        assertNotNull("an activity started", next[0]);
        return next[0];
    }

    /** Runs blocking work off the main thread, letting the main looper deliver AppAuth's callbacks. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // The FutureTask runs on its own thread, while this thread keeps the main looper running
        // until the task is done.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        await(task::isDone);
        // The task is already done, so the short timeout never waits. A failure in the work comes
        // back wrapped in an ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    /** Lets the main looper run until the condition holds, for 30 seconds at most. */
    private static void await(BooleanSupplier condition) throws Exception {
        // On timeout the loop just stops. Callers check the condition again themselves.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, then sleeps 10 ms before checking the
            // condition again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
