/*
 * Drives the app's task flow against a StandInServer whose task queue the tests fill and inspect.
 * start repeats the app's start-up work: it copies the bundled forms into the resource directory,
 * creates the FormManager instance, installs JSON task storage and loads the task event queue. A
 * test adds a task on the server with addTask, brings it onto the device with downloadTask, and
 * acts on it through Task and TaskEventManager. It then polls the server's received messages with
 * awaitEvent, matching each message by task id and by a name built from the form name and the
 * event name.
 */
package com.renvaro.business.taskqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.renvaro.business.FormManagementConfigMultiplatform;
import com.renvaro.business.FormManager;
import com.renvaro.business.StandInSignIn;
import com.renvaro.selfservice.ShadowDeviceAccountManager;
import com.renvaro.business.forms.dataitems.SimpleTaskDataItem;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.json.JsonTaskStorage;
import com.renvaro.common.FileUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.ShadowProviderInstaller;
import com.renvaro.utilities.ResourceFileManager;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TaskQueue;

/**
 * A task handed out by the stand-in task queue, taken through the app's task queue service, filled
 * in, completed and uploaded as task events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class TaskQueueStandInTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Each test gets a new server, so tasks and received messages never carry over between
        // tests.
        server = StandInServer.start(0);
        StandInSignIn.pointAt(server);

        // What the application does on start: the bundled forms, JSON task storage, the event queue.
        ResourceFileManager.ensureDirectories();
        // Every bundled file is copied, so the forms are where FormManager looks for them when its
        // instance is created next.
        for (File file : new File("src/main/assets/Resource").listFiles())
            FileUtility.copy(file, new File(ResourceFileManager.getResourceDirectory(), file.getName()));
        FormManager.createInstance(new FormManagementConfigMultiplatform());
        // Storage is chosen before ensureDirectories, so the directories created are the ones the
        // JSON storage uses.
        TaskManager.setTaskStorageHandler(new JsonTaskStorage());
        TaskManager.ensureDirectories();
        TaskEventManager.Instance.ensureDirectories();
        // Events are loaded after their directories exist, so the queue starts from whatever is on
        // disk.
        TaskEventManager.Instance.loadEvents();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void queuedTaskIsDownloadedFilledInCompletedAndReceivedByTheServer() throws Exception {
        String taskId = addTask("Hallway light");
        Task task = downloadTask(taskId);
        // The Enquiry value given to addTask on the server is already in the downloaded task's
        // data.
        assertEquals("Hallway light", ((SimpleTaskDataItem) task.getWorkingTask().getTaskWithData().findItem("Enquiry")).getValueString());

        // The form saves its data into the opened working task, then completes the task.
        task.start();
        // The form's data arrives as JSON with a new Enquiry value, which replaces the downloaded
        // one; the completion content below must carry the new text.
        task.openTask(null, new JSONObject().put("dataItems", new JSONArray()
                .put(new JSONObject().put("name", "Enquiry").put("type", "string").put("value", "Hallway light flickers"))));
        task.complete();

        TaskQueue.Received completion = awaitEvent(taskId, "Contact Us.TaskComplete");
        assertTrue(completion.completion);
        assertTrue(completion.content, completion.content.contains("Hallway light flickers"));
        // The server marks the task Complete once it receives the completion.
        assertEquals("Complete", server.taskQueue.task(taskId).status);
    }

    @Test
    public void downloadedTaskNeverOpenedInAFormIsLoadedAgainWithItsData() throws Exception {
        String taskId = addTask("Dripping tap");
        downloadTask(taskId);

        // A new task list (as after log out and sign in) loads the saved file: it has no navigation history.
        Task loaded = new TaskManager().getTask(UUID.fromString(taskId));
        // A new TaskManager finds the task from storage alone, though the task was never opened in
        // a form.
        assertNotNull(loaded);
        assertEquals("Dripping tap", ((SimpleTaskDataItem) loaded.getWorkingTask().getTaskWithData().findItem("Enquiry")).getValueString());
    }

    @Test
    public void eventRefusedForADeletedTaskIsQuarantinedAndRetriedOnceTheTaskIsBack() throws Exception {
        String taskId = addTask("Leaking tap");
        Task task = downloadTask(taskId);
        // With the task deleted on the server, events for it are refused.
        server.taskQueue.setStatus(taskId, "Deleted");

        // An event sent by the form (as its send-event action does) is refused for good: quarantined.
        TaskEventManager.Instance.sendEvent("FormSent", task.getWorkingTask(),
                new JSONObject().put("Enquiry", "Leaking tap in kitchen").toString(), TaskDataFormat.Json, new DateTime());
        // Polls up to 300 times at 100 ms, about 30 seconds, for the event to be sent, refused and
        // quarantined.
        for (int i = 0; i < 300 && TaskEventManager.Instance.getQuarantinedEventCount() == 0; i++)
            Thread.sleep(100);
        assertEquals(1, TaskEventManager.Instance.getQuarantinedEventCount());

        // The back office restores the task; the application retries quarantined events on start.
        server.taskQueue.setStatus(taskId, "InProgress");
        // The retry comes only after the status is restored, so the server accepts the event and
        // the quarantine count drops back to zero.
        TaskEventManager.Instance.retryQuarantinedEvents();

        TaskQueue.Received sent = awaitEvent(taskId, "Contact Us.FormSent");
        assertTrue(sent.content, sent.content.contains("Leaking tap in kitchen"));
        assertEquals(0, TaskEventManager.Instance.getQuarantinedEventCount());
    }

    @Test
    public void formStartedOnTheDeviceIsCompletedAndReceivedByTheServer() throws Exception {
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);
        UUID formId = FormManager.getInstance().getFormDefinition("Contact Us").getId();
        // An unscheduled task has no task queue entry, so its events are matched under
        // UUIDUtility.Empty below.
        Task task = new TaskManager().createUnscheduledTask(formId);

        task.start();
        task.openTask(null, new JSONObject().put("dataItems", new JSONArray()
                .put(new JSONObject().put("name", "Enquiry").put("type", "string").put("value", "Broken gate"))));
        task.complete();

        // An unscheduled task's events carry no task queue id.
        TaskQueue.Received completion = awaitEvent(UUIDUtility.Empty.toString(), "Contact Us.TaskComplete");
        assertTrue(completion.completion);
        assertTrue(completion.content, completion.content.contains("Broken gate"));
    }

    @Test
    public void fileHandedToANewFormReachesTheServerAsItsBytes() throws Exception {
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);
        UUID formId = FormManager.getInstance().getFormDefinition("Contact Us").getId();
        // A form started with a file, as inline Base64 data (the bytes 0, 1, 2).
        Task task = new TaskManager().createUnscheduledTask(formId, new JSONObject().put("dataItems", new JSONArray()
                .put(new JSONObject().put("name", "Document").put("type", "binary").put("value", new JSONObject().put("data", "AAEC")))));

        // complete follows start with no openTask, so the file given at creation is the only data
        // and must reach the server as its Base64 text.
        task.start();
        task.complete();

        TaskQueue.Received completion = awaitEvent(UUIDUtility.Empty.toString(), "Contact Us.TaskComplete");
        assertTrue(completion.content, completion.content.contains("\"data\":\"AAEC"));
    }

    private String addTask(String enquiry) throws Exception {
        UUID formId = FormManager.getInstance().getFormDefinition("Contact Us").getId();
        // The returned string is the server's id for the new task, which the tests later parse as
        // a UUID.
        return server.taskQueue.addTask(StandInSignIn.USER, formId.toString(), "Contact Us",
                Collections.singletonMap("Enquiry", enquiry));
    }

    /** Signs in, brings the server's new task onto the device and waits for its delivery event. */
    private Task downloadTask(String taskId) throws Exception {
        // The task queue service, bound by the app when credentials change.
        TaskQueueService service = Robolectric.setupService(TaskQueueService.class);
        // Robolectric binds no service on its own; registering this service's binder for its
        // component name lets the app's bindService reach this instance.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskQueueService.class), service.onBind(null));
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);
        // Idling the main looper runs the binding and sign-in work queued on it before the
        // listener is registered.
        shadowOf(Looper.getMainLooper()).idle();

        final CompletableFuture<TaskQueueCompletionDetails> updated = new CompletableFuture<>();
        // Signing in starts an update of the held tasks only; the user's refresh brings new ones.
        service.registerTaskUpdatedListener(e -> {
            // Failure also completes the future, so a failed update ends the wait at once instead
            // of timing out. A successful update with no new tasks, as sign-in starts, is ignored.
            if (e.getData().hasNewTasks() || e.getData().getCompletionStatus() == TaskUpdateCompletionStatus.Failed)
                updated.complete(e.getData());
        });
        // This is the user's refresh; it brings the server's new task onto the device.
        service.synchroniseTasks(true);

        TaskQueueCompletionDetails details = updated.get(60, TimeUnit.SECONDS);
        assertEquals(TaskUpdateCompletionStatus.Succeeded, details.getCompletionStatus());
        Task task = service.getTaskManager().getTask(UUID.fromString(taskId));
        assertNotNull(task);
        // Waits until the server has received the delivery event, so each test continues from a
        // task the server knows was delivered.
        awaitEvent(taskId, "Contact Us.TaskDelivered");
        return task;
    }

    private TaskQueue.Received awaitEvent(String taskId, String messageName) throws InterruptedException {
        // 300 rounds of 100 ms give about 30 seconds. The id is compared ignoring case against
        // String.valueOf, which turns a null task id into "null" instead of throwing.
        for (int i = 0; i < 300; i++) {
            for (TaskQueue.Received r : server.taskQueue.received())
                if (taskId.equalsIgnoreCase(String.valueOf(r.taskId)) && messageName.equals(r.messageName))
                    return r;
            Thread.sleep(100);
        }
        // The count of received messages in the error helps tell a missing event from a misnamed
        // one.
        throw new AssertionError("the server never received " + messageName + "; it has " + server.taskQueue.received().size() + " messages");
    }
}
