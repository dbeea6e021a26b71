/*
 * Drives the forgotten-password form from end to end. The login screen's link starts the task
 * activity for that form, and the test builds that activity from the recorded intent. It then
 * sends the request the form's Send button would send, and waits both for the form's callback
 * script and for the server's record of the request.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renvaro.business.FormManager;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.services.ShadowProviderInstaller;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The anonymous forms of the login screen (forgotten password; registration takes the same path
 * with other values): the form's request goes, without a signed-in user, to the Registration
 * service. The form's script is driven through NativeHostProxy.callHost, as Robolectric's WebView
 * runs no script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelfServiceTestHost.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class AnonymousFormsTest {

    @Test
    public void forgotPasswordRequestReachesTheRegistrationService() throws Exception {
        StandInServer server = SelfServiceTestHost.startServerAndApplication();
        // Precondition: nobody is signed in, so the request can only reach the server anonymously.
        assertFalse(NewAuthenticator.getInstance().isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here and the activity is built from it below.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FormManager.getInstance().getFormDefinition(login.getString(R.string.forgot_password_form)).getId(),
                started.getSerializableExtra(TaskActivity.INTENT_FORM_ID));

        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, started).setup().get();
        WebView viewer = task.findViewById(R.id.task_viewer);
        // The form page loads through the main looper, so waitFor keeps idling the looper until
        // the viewer reports a loaded URL.
        waitFor(() -> shadowOf(viewer).getLastLoadedUrl());

        // what the form's Send button calls (SelfServiceForm.submit)
        JSONObject parameters = new JSONObject().put("messageName", "SS App.ForgotPassword")
                .put("data", new JSONObject().put("UserName", "sam.tenant").put("EmailAddress", "sam@example.org").toString())
                .put("promptText", "Sending").put("callback", "SelfServiceForm.requestDone");
        // "data" is a JSON string inside the parameters, not a nested object, and "callback" names
        // the script function that the reply is evaluated into.
        task.callHost(new JSONObject().put("actionName", "MakeRequest").put("userState", "MakeRequest")
                .put("parameters", parameters).toString());

        String reply = waitFor(() -> {
            String last = shadowOf(viewer).getLastEvaluatedJavascript();
            // Other scripts may be evaluated first, so only the requestDone call counts; returning
            // null keeps waitFor polling.
            return last != null && last.startsWith("javascript:SelfServiceForm.requestDone(") ? last : null;
        });
        assertTrue(reply, reply.contains("\"result\":\"Complete\""));
        // The server files the request as a registration request, with the form's own message name
        // prefixed by "Forgot Password.".
        assertTrue(server.taskQueue.received().stream().anyMatch(r -> r.kind.equals("registration")
                && r.messageName.equals("Forgot Password.SS App.ForgotPassword") && r.content.contains("sam.tenant")));
    }

    /** Runs the main looper until the probe gives a value, at most 20 s. */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round first runs the main looper's pending work, then probes, so results posted
            // to the main thread are visible to the probe.
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            // The deadline is checked after the probe, so a value that arrives in the last round
            // still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
