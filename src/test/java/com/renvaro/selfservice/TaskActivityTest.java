/*
 * Exercises the form runner's actions that stay within the task: saving and reopening, completing,
 * stopping, signature capture, current location, dates, validation messages and unknown actions.
 * Each test opens the form by id, then uses call for actions answered at once, or callHost with a
 * named callback where the host first shows another screen or dialog and answers later. The
 * setItem and item helpers edit and read the dataItems array of the task JSON that GetTask returns
 * and SaveTask takes back.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvaro.business.FormManager;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.utilities.EventLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The form runner: the form's script calls NativeHostProxy.callHost with JSON messages (driven
 * here directly, as Robolectric's WebView runs no script) and gets its replies as JavaScript
 * calls of the callback it named.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest extends TaskActivityTestBase {
    @Test
    public void savedValueIsRestoredOnReopen() throws Exception {
        UUID formId = FormManager.getInstance().getFormDefinition("Report a Repair").getId();
        open(formId);
        // GetTask returns the task under data; it is edited in place and saved whole, with an
        // empty navigation history.
        JSONObject task = call("GetTask", new JSONObject()).getJSONObject("data");
        setItem(task, "RepairDescription", "Dripping tap in the kitchen");
        call("SaveTask", new JSONObject().put("data", task).put("navigationHistory", new JSONObject()), false);

        // reopened, the form gets back what it saved
        open(formId);
        // Opened again with the same id, the value read back shows SaveTask wrote where a fresh
        // open reads from.
        JSONObject reopened = call("GetTask", new JSONObject()).getJSONObject("data");
        assertEquals("Dripping tap in the kitchen", item(reopened, "RepairDescription"));
    }

    @Test
    public void stoppingWhenTheFormNeverAnswersSaveStateStillStops() throws Exception {
        // Robolectric's WebView runs no script, so the form never answers saveState
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        // A watchdog interrupts the test thread after 15 seconds; if stopping blocks on a reply
        // that never comes, this interrupt frees it, and the flag records that it was needed.
        Thread main = Thread.currentThread();
        AtomicBoolean interrupted = new AtomicBoolean();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(15000);
                interrupted.set(true);
                main.interrupt();
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        // Pausing and then stopping makes the host ask the form for its state; stopping must
        // return on its own before the watchdog fires.
        controller.pause().stop();
        // The watchdog is stopped, and Thread.interrupted clears any interrupt it may just have
        // delivered, so it cannot carry over into later tests on this thread.
        watchdog.interrupt();
        Thread.interrupted();
        assertFalse("onStop waited until the UI thread was interrupted", interrupted.get());
    }

    @Test
    public void completedTaskReachesTheServer() throws Exception {
        // completing saves the task's status encrypted with the user's key, fetched at sign-in
        waitFor(() -> ready.getCount() == 0, () -> "the signed-in user's credentials never got ready");
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        JSONObject task = call("GetTask", new JSONObject()).getJSONObject("data");
        setItem(task, "RepairDescription", "Broken window latch");
        // A value of over 200,000 characters makes the task large, to check completion and the
        // repair still go through with it.
        setItem(task, "Photo", "/9j/" + "A".repeat(200000));
        call("SaveTask", new JSONObject().put("data", task).put("navigationHistory", new JSONObject()), false);

        // CompleteTask asks for confirmation in the activity's dialog; pressing its left button is
        // what leads to finishing and sending.
        call("CompleteTask", new JSONObject(), false);
        pressDialogButton(R.id.dialog_left_button);
        waitFor(() -> activity.isFinishing());
        // The completion is matched by its flag and its content; on timeout the message gives
        // counts of received, outstanding and quarantined events to show where it stalled.
        waitFor(() -> server.taskQueue.received().stream().anyMatch(r -> r.completion
                && r.content.contains("Broken window latch")), () -> "the stand-in received " + server.taskQueue.received().size()
                + " events/requests; " + TaskEventManager.Instance.getOutstandingEventCount() + " events outstanding, " + TaskEventManager.Instance.getQuarantinedEventCount() + " quarantined");
        // the repair it reports is added, though the form carries a photo (a long base64 value)
        waitFor(() -> server.tenancies.repairs("T-1001", true).stream().anyMatch(r -> r.description.equals("Broken window latch")));
    }

    @Test
    public void signatureCapturedIsReturnedToTheForm() throws Exception {
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        String callback = nextCallback();
        activity.callHost(message("GetSignature", new JSONObject().put("callback", callback).put("backgroundText", "Sign please")));
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent;
        assertEquals(SignatureCaptureActivity.class.getName(), started.getComponent().getClassName());

        SignatureCaptureActivity signature = Robolectric.buildActivity(SignatureCaptureActivity.class, started).setup().get();
        // The backgroundText sent in the message is shown as the capture screen's hint.
        assertEquals("Sign please", ((TextView) signature.findViewById(R.id.background_text)).getText().toString());
        View pad = signature.findViewById(R.id.signature);
        // A down, move and up sequence 10 ms apart draws one stroke from (10, 10) to (60, 40);
        // drawing hides the hint.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        assertEquals(View.GONE, signature.findViewById(R.id.background_text).getVisibility());
        signature.findViewById(R.id.signature_capture_save_btn).performClick();
        assertTrue(signature.isFinishing());

        // The capture screen's result goes back to the host, which replies with the signature as a
        // non-empty string.
        shadowOf(activity).receiveResult(started, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        String captured = reply(callback).getString("signature");
        assertFalse(captured.isEmpty());

        // the form turns the returned signature into an image
        File image = new File(call("GetSignatureImageUrl", new JSONObject().put("signature", captured)).getString("imageUrl"));
        // The file named by the returned URL has content, so the returned signature string could
        // be turned into an image.
        assertTrue(image.length() > 0);
    }

    @Test
    public void currentLocationIsReturnedToTheForm() throws Exception {
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same network fix setup as the helper elsewhere: provider enabled, one fix timed now,
        // fine location granted before it.
        LocationManager locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(54.9783);
        fix.setLongitude(-1.6178);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // GetCurrentLocation replies with error false and the fix's coordinates.
        JSONObject response = call("GetCurrentLocation", new JSONObject());
        assertFalse(response.getBoolean("error"));
        assertEquals(54.9783, response.getDouble("latitude"), 1e-6);
        assertEquals(-1.6178, response.getDouble("longitude"), 1e-6);
    }

    @Test
    public void datePickedIsSentInTheFormsFormat() throws Exception {
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        String callback = nextCallback();
        activity.callHost(message("SelectDateTime", new JSONObject().put("callback", callback).put("type", "Date")
                .put("value", "2024/03/05").put("interval", 0)));
        // The host shows a DatePickerDialog some time after the message, so the latest dialog is
        // polled until it exists.
        DatePickerDialog picker = waitFor(() -> (DatePickerDialog) ShadowDialog.getLatestDialog());
        // DatePicker months count from zero, so March from 2024/03/05 shows as 2.
        assertEquals(2, picker.getDatePicker().getMonth());
        // Month 6 is July, so 9 July 2024 comes back in the form's year/month/day layout as
        // 2024/07/09, the month counted from one and zero padded.
        picker.updateDate(2024, 6, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2024/07/09", reply(callback).getString("value"));
    }

    @Test
    public void validationErrorsAreShownTogether() throws Exception {
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        call("ValidationError", new JSONObject().put("errors", new JSONArray()
                .put(new JSONObject().put("message", "Description is required"))
                .put(new JSONObject().put("message", "Location is required"))), false);
        // The dialog panel is part of the activity's own layout; its turning visible is waited
        // for.
        waitFor(() -> activity.findViewById(R.id.dialog_panel).getVisibility() == View.VISIBLE);
        // The messages are joined with newlines, in their order, into one dialog text.
        assertEquals("Description is required\nLocation is required",
                ((TextView) activity.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void unknownActionIsLoggedAsAnError() throws Exception {
        open(FormManager.getInstance().getFormDefinition("Report a Repair").getId());
        call("FlyToTheMoon", new JSONObject(), false);
        // the log is read as its upload reads it: archived, which writes it out
        waitFor(() -> {
            // Archiving runs on each poll, so entries written since the last attempt are written
            // out before the files are read.
            EventLog.archiveLog();
            StringBuilder logs = new StringBuilder();
            // Both the live and the archived directories are read, as archiving may move a file
            // between them; a null from listFiles counts as an empty directory.
            for (File directory : new File[]{EventLog.getLogDirectory(), EventLog.getArchivedLogDirectory()}) {
                File[] files = directory.listFiles();
                for (File file : files != null ? files : new File[0]) {
                    logs.append(new String(Files.readAllBytes(file.toPath())));
                }
            }
            return logs.toString().contains("UNSUPPORTED ACTION: FlyToTheMoon");
        });
    }

    // --- helpers ---

    private static void setItem(JSONObject task, String name, String value) throws Exception {
        // dataItems is created if the task has none; the first item with this exact name has its
        // value replaced, otherwise a new string item is appended.
        JSONArray items = task.optJSONArray("dataItems");
        if (items == null) {
            items = new JSONArray();
            task.put("dataItems", items);
        }
        for (int i = 0; i < items.length(); i++) {
            if (name.equals(items.getJSONObject(i).optString("name"))) {
                items.getJSONObject(i).put("value", value);
                return;
            }
        }
        items.put(new JSONObject().put("name", name).put("type", "string").put("value", value));
    }

    /**
     * Returns the value of the first item with this name, an empty string if that item has no
     * value, or null if no item has the name; getJSONArray throws if there is no dataItems array
     * at all.
     */
    private static String item(JSONObject task, String name) throws Exception {
        JSONArray items = task.getJSONArray("dataItems");
        for (int i = 0; i < items.length(); i++) {
            if (name.equals(items.getJSONObject(i).optString("name"))) {
                return items.getJSONObject(i).optString("value");
            }
        }
        return null;
    }
}
