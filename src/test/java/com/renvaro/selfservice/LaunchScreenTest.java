package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.renvaro.services.ShadowProviderInstaller;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The launch screen tests' shared set-up: a signed-in tenant against the stand-in server, started
 * on a copy of its data (so a test can add reference files). Each job is a test class of its own,
 * so a JVM of its own (the app keeps state in statics).
 */
@RunWith(RobolectricTestRunner.class)
// The stand-in's JDK HTTPS server runs in this JVM; with Robolectric's Conscrypt as first provider its
// TLS session class fails to initialise (ECFieldF2m), so the JDK's own providers stay in charge.
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowProviderInstaller.class, ShadowFirebaseCrashlytics.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = {"com.google.android.gms.security", "com.google.firebase.crashlytics"})
public abstract class LaunchScreenTest {
    static final String TENANCY_FORM = "9d2f6b3a-0e7c-4a1d-b8e5-3c6a2f1d0e94";
    static final String RENT_FORM = "1a7d4c9e-3b2f-4d8a-9e6c-5f0a1b7d3ca5";
    static final String CONTACT_US_FORM = "3f5a2c7b-8d1e-4f0a-b6c9-7e2d4a8f1bc7";
    static final String CHANGE_DETAILS_FORM = "4e8a1d5c-9f2b-4c6e-a3d7-1b9e0f4c2d83";

    /** A copy of the stand-in's data, so a test can add reference files. */
    static Path data;
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = StandInServer.copyOfData();
        server = StandInServer.start(0, data.toFile(), new File(StandInServer.DEFAULT_KEYSTORE), StandInServer.DEFAULT_KEYSTORE_PASSWORD);
        TestApplication.discoveryServiceUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        TestApplication.discoveryServiceUrl = null;
        server.stop();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Adds a form to the stand-in's reference data, made from a bundled one: its id replaced by the
     * new one, then each text of the pairs given (text, replacement) replaced.
     */
    static void addFormMadeFrom(String bundledForm, String newForm, String... replacements) throws Exception {
        Path bundled;
        try (Stream<Path> forms = Files.list(Paths.get("src/main/assets/Resource"))) {
            bundled = forms.filter(form -> form.getFileName().toString().startsWith(bundledForm)).findFirst().get();
        }
        String text = Files.readString(bundled).replace(bundledForm, newForm);
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(data.resolve("reference/Resource"));
        Files.writeString(data.resolve("reference/Resource/" + newForm + ".htmlform"), text);
    }

    /** Signs in on the login screen, then opens the launch screen it leads to. */
    static LaunchScreenActivity openLaunchScreen(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        View error = login.findViewById(R.id.login_error);
        await(() -> shadowOf(login).peekNextStartedActivity() != null || error.getVisibility() == View.VISIBLE);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("sign-in failed: " + ((TextView) login.findViewById(R.id.login_error_title)).getText(), next);
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LaunchScreenActivity> controller = Robolectric.buildActivity(LaunchScreenActivity.class, next).setup();
        LaunchScreenActivity screen = controller.get();
        awaitSettled(screen);
        return screen;
    }

    /**
     * Waits until the screen has settled: the sign-in's reference update has completed and the
     * forms reload it starts (which rebuilds the tabs and selects the first), the header requests
     * and the status panel are done, for a second on end.
     */
    static void awaitSettled(LaunchScreenActivity screen) throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] quietSince = {0};
        await(() -> {
            boolean quiet = Application.getReferenceUpdate() != null && Application.getReferenceUpdate().getLastCompletionDetails() != null
                    && !Application.getReferenceUpdate().isInProgress()
                    && background.getActiveCount() == 0 && background.getQueue().isEmpty()
                    && screen.findViewById(R.id.status_panel).getVisibility() == View.GONE;
            quietSince[0] = !quiet ? 0 : quietSince[0] == 0 ? System.currentTimeMillis() : quietSince[0];
            return quiet && System.currentTimeMillis() - quietSince[0] >= 1000;
        });
    }

    /** The screen and tab a test chose last: a later forms reload rebuilds the tabs and selects the first. */
    private static LaunchScreenActivity tabScreen;
    private static String tabLabel;

    static void selectTab(LaunchScreenActivity screen, int labelId) throws Exception {
        TabLayout tabs = screen.findViewById(R.id.header_tabs);
        String label = screen.getString(labelId);
        await(() -> findTab(tabs, label) != null);
        tabScreen = screen;
        tabLabel = label;
        findTab(tabs, label).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TabLayout.Tab findTab(TabLayout tabs, String label) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.contentEquals(tabs.getTabAt(i).getText()))
                return tabs.getTabAt(i);
        }
        return null;
    }

    /** Waits until the shown header holds a text view with this id and text. */
    static TextView awaitHeaderText(LaunchScreenActivity screen, int id, String text) throws Exception {
        TextView[] found = new TextView[1];
        await(() -> {
            Fragment header = screen.getSupportFragmentManager().findFragmentById(R.id.selected_header_fragment);
            View view = header == null || header.getView() == null ? null : screen.findViewById(R.id.selected_header_fragment);
            TextView textView = view == null ? null : view.findViewById(id);
            found[0] = textView;
            return textView != null && text.equals(textView.getText().toString());
        });
        return found[0];
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The form id of the TaskActivity the screen started last. */
    static String openedForm(LaunchScreenActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        return String.valueOf(next.getSerializableExtra("FormId"));
    }

    /** Runs the main looper (where the app posts its UI work) until the condition holds. */
    static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TabLayout.Tab chosen = tabScreen == null ? null : findTab(tabScreen.findViewById(R.id.header_tabs), tabLabel);
            if (chosen != null && !chosen.isSelected()) {
                chosen.select();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
