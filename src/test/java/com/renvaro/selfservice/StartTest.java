/*
 * Each test builds the screens with Robolectric and drives them as a user would, waiting with
 * LaunchScreenTest.await, which runs the main looper until a condition holds or 30 seconds pass.
 * One StandInServer is started for the class before its tests; its URL is handed to
 * TestApplication.discoveryServiceUrl, and both are cleared after the tests. The helpers at the
 * end type the credentials and tap Log in, and collect the next activity a screen started. signIn
 * returns null when the error panel ends the wait instead.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaro.business.FcmNotificationService;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.services.ShadowProviderInstaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.ConscryptMode;

import java.util.Map;

import standin.StandInServer;

/**
 * The app's start: the launcher screen, signing in against the stand-in server, the push token
 * registration and the password prompt after inactivity. The app reaches the stand-in's free port
 * through its developer-mode settings (TestApplication), and runs with the project's signing
 * certificate registered.
 */
// The JDK's TLS for the app and the stand-in alike (with Robolectric's Conscrypt first, the JDK's
// server-side TLS fails to initialise its EC groups).
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public class StartTest {
    // Shared by every test in the class; port 0 leaves the choice of a free port to the system.
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // The app reads this address to find the server, so it is set before any test builds a
        // screen.
        TestApplication.discoveryServiceUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        // Reset to null so the address does not outlive this class's server.
        TestApplication.discoveryServiceUrl = null;
        server.stop();
    }

    @Test
    public void theSplashScreenReportsTheRootCheckAndWithoutCredentialsOpensTheLoginScreen() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the work the splash screen posted on the main looper, so its dialog exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Root.isDeviceRooted finds this host rooted: the splash screen says so and goes no further.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected message is the device_rooted string formatted with the app name.
        String rooted = String.format(splash.getString(R.string.device_rooted), splash.getString(R.string.app_name));
        assertEquals(rooted, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(Boolean.TRUE, ShadowFirebaseCrashlytics.collectionEnabled);

        // On a device that passes, the application's ready event routes on; without credentials
        // to the login screen.
        LaunchScreenTest.await(((Application) splash.getApplication())::isApplicationReady);
        // Called directly once the application is ready, because on this host the splash screen
        // stops at the dialog.
        splash.onApplicationReady();
        Intent next = awaitStartedActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Routing to the login screen also finishes the splash screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signingInWithTheSeedUserOpensTheLaunchScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With the right credentials, signIn returns the intent for the launch screen.
        Intent next = signIn(login, "alex.tenant", "Tenant#2024");

        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in leaves this user as the current one and stores the password under that user
        // name; both are read back from the authenticator.
        assertEquals("alex.tenant", NewAuthenticator.getInstance().getCurrentCredentials().getUserName());
        assertEquals("Tenant#2024", NewAuthenticator.getInstance().getSavedPassword("alex.tenant"));
    }

    @Test
    @Config(shadows = ShadowFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void signingInRegistersThePushTokenAndANewTokenIsRegisteredAgain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(signIn(login, "alex.tenant", "Tenant#2024"));
        String token = ShadowFirebaseMessaging.token();
        // Registering the token with the server happens after sign-in returns, so the test waits
        // for a registered client to appear.
        LaunchScreenTest.await(() -> !server.notifications.registeredClients("alex.tenant").isEmpty());
        // Exactly one client is registered, keyed by platform name, with the shadow's token as its
        // value.
        assertEquals(Map.of("Android", token), server.notifications.registeredClients("alex.tenant"));

        String newToken = ShadowFirebaseMessaging.newToken();
        // Calling onNewToken directly triggers registration of the new token.
        Robolectric.buildService(FcmNotificationService.class).get().onNewToken(newToken);
        LaunchScreenTest.await(() -> server.notifications.registeredClients("alex.tenant").containsValue(newToken));
        // The map still has one entry, so the new token replaced the old one under the same key
        // instead of being added.
        assertEquals(Map.of("Android", newToken), server.notifications.registeredClients("alex.tenant"));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A wrong password makes signIn return null: the error panel ended the wait and no
        // activity was started.
        Intent next = signIn(login, "alex.tenant", "not-the-password");

        assertNull(next);
        // The login screen stays open and shows the authentication-failed title and message from
        // the app's strings.
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error).getVisibility());
        assertEquals(login.getString(R.string.login_authentication_failed),
                ((TextView) login.findViewById(R.id.login_error_title)).getText().toString());
        assertEquals(login.getString(R.string.login_authentication_failed_message),
                ((TextView) login.findViewById(R.id.login_error_message)).getText().toString());
    }

    @Test
    public void afterInactivityThePasswordPromptSignsInAgain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(signIn(login, "alex.tenant", "Tenant#2024"));
        Application application = (Application) RuntimeEnvironment.getApplication();
        ConfigSettings settings = ConfigSettings.getInstance();
        // Auto log-out is turned on with a 15-minute period through the same settings, keyed by
        // the app's preference-key strings.
        settings.setValueBoolean(application.getString(R.string.pref_key_security_autoLogoutEnabled), true);
        settings.setValueInt(application.getString(R.string.pref_key_security_autoLogoutPeriod), 15);
        // Last activity 20 minutes ago, beyond the 15-minute period.
        settings.setValueLong(Application.SETTING_NAME_LAST_SILENCE, System.currentTimeMillis() - 20 * 60 * 1000L);

        // A plain Activity serves as the current screen that the prompt is started from.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Twenty minutes of silence against a 15-minute limit makes the check return true and
        // start ReauthenticateActivity.
        assertTrue(application.checkIfInactivityPasswordPromptRequired(screen));
        Intent prompt = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReauthenticateActivity.class.getName(), prompt.getComponent().getClassName());

        ReauthenticateActivity reauthenticate = Robolectric.buildActivity(ReauthenticateActivity.class, prompt).setup().get();
        ((EditText) reauthenticate.findViewById(R.id.reauthenticate_password)).setText("wrong");
        reauthenticate.findViewById(R.id.reauthenticate_continue).performClick();
        View error = reauthenticate.findViewById(R.id.reauthenticate_error);
        // A wrong password shows the error and leaves the prompt open.
        LaunchScreenTest.await(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(reauthenticate.isFinishing());

        ((EditText) reauthenticate.findViewById(R.id.reauthenticate_password)).setText("Tenant#2024");
        reauthenticate.findViewById(R.id.reauthenticate_continue).performClick();
        // The right password closes the prompt.
        LaunchScreenTest.await(reauthenticate::isFinishing);
        // The default of -1 makes a missing value fail the next check, since now minus -1 is far
        // over a minute; a value within the last minute shows that the successful prompt wrote a
        // fresh last-activity time.
        long reset = settings.getValueLong(Application.SETTING_NAME_LAST_SILENCE, -1);
        assertTrue(System.currentTimeMillis() - reset < 60 * 1000L);
        assertNotEquals(-2, reset);
    }

    /** Types the user name and password and taps Log in; the activity started, or null on an error. */
    private static Intent signIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        View error = login.findViewById(R.id.login_error);
        // The wait ends on whichever comes first, a started activity or the visible error; peek
        // leaves the intent in place, so getNextStartedActivity can still take it, or returns null
        // when the error ended the wait.
        LaunchScreenTest.await(() -> shadowOf(login).peekNextStartedActivity() != null || error.getVisibility() == View.VISIBLE);
        return shadowOf(login).getNextStartedActivity();
    }

    // Waits until the activity has started another, then takes that intent off the shadow's queue
    // so a later check does not see it again.
    private static Intent awaitStartedActivity(Activity activity) throws Exception {
        LaunchScreenTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
