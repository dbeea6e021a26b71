package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.UserLoginResult;
import com.renvaro.services.ShadowProviderInstaller;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Shared set-up of the form runner tests (TaskActivity*Test): a signed-in user, a form opened,
 * and the form's side of the bridge. The form's script calls NativeHostProxy.callHost with JSON
 * messages (driven here directly, as Robolectric's WebView runs no script) and gets its replies as
 * JavaScript calls of the callback it named.
 */
@Config(application = SelfServiceTestHost.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public abstract class TaskActivityTestBase {
    static final AtomicInteger calls = new AtomicInteger();

    StandInServer server;
    ActivityController<TaskActivity> controller;
    TaskActivity activity;
    CountDownLatch ready;

    @Before
    public void signIn() throws Exception {
        server = SelfServiceTestHost.startServerAndApplication();
        UserLoginResult result = LoginFunctions.tryLoginWithUsernameAndPassword(RuntimeEnvironment.getApplication(),
                "alex.tenant", "Tenant#2024", null, null);
        if (!result.isSuccess()) {
            throw new AssertionError("sign-in failed", result.getError());
        }
        // as LoginActivity signs in: the credentials are installed at once and again when ready
        // (encryption key, permissions and properties fetched)
        ready = new CountDownLatch(1);
        NewUserCredentials credentials = LoginFunctions.createCredentialsFromLoginResult(result,
                new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsReady(NewUserCredentials readyCredentials) {
                        NewAuthenticator.getInstance().setCurrentCredentials(readyCredentials, true);
                        ready.countDown();
                    }

                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials notReady) {
                        NewAuthenticator.getInstance().setCurrentCredentials(notReady, false);
                    }
                });
        // signing in may start a reference data synchronisation, which rebuilds the forms' working
        // copies: forms are opened once it is done (waited for a few seconds at most, as not every
        // sign-in starts one), as a user would from the launch screen
        CountDownLatch synchronised = new CountDownLatch(1);
        Application.getReferenceUpdate().registerCompletedListener(details -> synchronised.countDown());
        NewAuthenticator.getInstance().setCurrentCredentials(credentials);
        long end = System.currentTimeMillis() + 5000;
        while (synchronised.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        waitFor(() -> !Application.getReferenceUpdate().isInProgress());
    }

    // --- helpers ---

    void open(UUID formId) throws Exception {
        controller = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra(TaskActivity.INTENT_FORM_ID, formId));
        activity = controller.setup().get();
        WebView viewer = activity.findViewById(R.id.task_viewer);
        waitFor(() -> shadowOf(viewer).getLastLoadedUrl());
        // the form's start: its navigation buttons, which also end the loading panel
        call("SetLeftNavButtonAction", new JSONObject().put("action", "None"), false);
        waitFor(() -> activity.findViewById(R.id.status_panel).getVisibility() == View.GONE);
    }

    static String nextCallback() {
        return "reply" + calls.incrementAndGet();
    }

    static String message(String action, JSONObject parameters) throws Exception {
        return new JSONObject().put("actionName", action).put("userState", action).put("parameters", parameters).toString();
    }

    JSONObject call(String action, JSONObject parameters) throws Exception {
        String callback = nextCallback();
        activity.callHost(message(action, parameters.put("callback", callback)));
        return reply(callback);
    }

    void call(String action, JSONObject parameters, boolean replied) throws Exception {
        activity.callHost(message(action, parameters));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The response the form's callback was called with. */
    JSONObject reply(String callback) throws Exception {
        WebView viewer = activity.findViewById(R.id.task_viewer);
        String script = waitFor(() -> {
            String last = shadowOf(viewer).getLastEvaluatedJavascript();
            return last != null && last.startsWith("javascript:" + callback + "(") ? last : null;
        }, () -> "no reply to " + callback + "; dialog: " + ((TextView) activity.findViewById(R.id.dialog_text)).getText());
        String argument = script.substring(("javascript:" + callback + "(").length(), script.length() - 1);
        return new JSONObject(argument).getJSONObject("response");
    }

    void pressDialogButton(int id) throws Exception {
        waitFor(() -> activity.findViewById(R.id.dialog_panel).getVisibility() == View.VISIBLE);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Probe<T> {
        T get() throws Exception;
    }

    static <T> T waitFor(Probe<T> probe) throws Exception {
        return waitFor(probe, () -> "timed out waiting");
    }

    /** Runs the main looper until the probe gives a result (true or non-null), at most 20 s. */
    static <T> T waitFor(Probe<T> probe, Probe<String> failure) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure.get());
            }
            Thread.sleep(50);
        }
    }
}
