/*
 * Drives the project's service clients end to end against the server that StandInServerTestBase
 * starts before each test and stops after it. Most tests look up a service through discovery with
 * address(), get a pass token from signIn(), call the client, then check both what the client
 * returns and what the server recorded through fields such as logging, taskQueue and messaging.
 * Tests marked with RefDataTestApplication run under that application instead of the plain Android
 * one. The tenant service test is the only one that takes its address straight from the server
 * instead of through discovery.
 */
package com.renvaro.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.StringDataItem;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.services.aareontenantservice.AareonTenantServiceClient;
import com.renvaro.services.aareontenantservice.Repair;
import com.renvaro.services.aareontenantservice.RepairRequest;
import com.renvaro.services.aareontenantservice.Tenancy;
import com.renvaro.services.clientmanagement.ClientDetails;
import com.renvaro.services.clientmanagement.ClientManagementServiceClient;
import com.renvaro.services.clientmanagement.ClientOperatingSystem;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.clientmanagement.Version;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.integrationworkflow.IntegrationWorkflowServiceClient;
import com.renvaro.services.logging.LoggingServiceClient;
import com.renvaro.services.messaging.MessageRecipientStatus;
import com.renvaro.services.messaging.MessagingServiceClient;
import com.renvaro.services.messaging.UserMessageStatus;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationServiceClient;
import com.renvaro.services.notification.NotificationWaitResult;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.services.referencedata.ManifestAction;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataServiceClient;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskEventDataBlock;
import com.renvaro.services.taskqueue.TaskInfo;
import com.renvaro.services.taskqueue.TaskQueueServiceClient;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.TaskUpdateStatus;

import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import standin.Logging;

/**
 * The project's own clients against the stand-in services: discovery, identity, logging,
 * notification and client management, each at the address discovery hands out; task queue,
 * reference data, messaging, integration workflow and the tenant service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowProviderInstaller.class,
        instrumentedPackages = "com.google.android.gms.security")
public class StandInServicesTest extends StandInServerTestBase {
    /**
     * The task this user is offered: taskIsListedFetchedAndCompleted expects it to be the one and
     * only update when the device holds no tasks.
     */
    private static final UUID GasCheckTask = UUID.fromString("5d0c8a52-3f9e-4c8e-9a51-2b7e6f0c1a01");

    @Test
    public void discoveredIdentityServiceSignsInAndRefusesAWrongPassword() throws Exception {
        // Discovery is asked directly here, not through address(), so the returned string can be
        // checked: it must point back at this server on loopback with the port that was picked
        // when it started.
        String identityAddress = new DiscoveryServiceClient(new URL(server.url()), false).getServiceAddress("Identity");
        assertTrue(identityAddress, identityAddress.startsWith("https://127.0.0.1:" + server.port() + "/"));

        IdentityServiceClient identity = new IdentityServiceClient(new URL(identityAddress), false, "alex.tenant", "1.0");
        String passToken = identity.authenticateUser("alex.tenant", "Tenant#2024");
        assertFalse(passToken == null || passToken.isEmpty());

        // A wrong password must throw NonRetryableAuthException whose cause is a
        // ServiceFaultException carrying error code 54004; a ClassCastException here means the
        // cause was some other type.
        try {
            identity.authenticateUser("alex.tenant", "wrong");
            fail("a wrong password signs nobody in");
        } catch (NonRetryableAuthException expected) {
            assertEquals(54004, ((ServiceFaultException) expected.getCause()).getFault().getErrorCode());
        }
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        IdentityServiceClient identity = new IdentityServiceClient(address("Identity"), false, "sam.tenant", "Sam#Tenant99");
        // The change must take effect at once on the server: the new password gives a non-empty
        // token and the old one is refused with NonRetryableAuthException; any other exception
        // fails the test.
        identity.changePassword("sam.tenant", "Sam#Tenant99", "Sam#Changed42");

        assertFalse(identity.authenticateUser("sam.tenant", "Sam#Changed42").isEmpty());
        try {
            identity.authenticateUser("sam.tenant", "Sam#Tenant99");
            fail("the old password no longer signs in");
        } catch (NonRetryableAuthException expected) {
        }
    }

    @Test
    public void uploadedLogAndAttachmentReachTheServer() throws Exception {
        // signIn() authenticates against the identity service first, so this test also depends on
        // identity working.
        LoggingServiceClient logging = new LoggingServiceClient(address("Logging"), false, "alex.tenant", signIn());
        UUID entry = UUID.randomUUID();
        // Two uploads are expected in call order: the log data first, whose second argument is
        // recorded as its user, then the attachment, keyed by the random entry id.
        logging.addMobileLogData("Test", "client-7", "log line".getBytes(StandardCharsets.UTF_8));
        logging.addLogEntryAttachment(entry, "photo.txt", "attached".getBytes(StandardCharsets.UTF_8));

        List<Logging.Upload> uploads = server.logging.uploads();
        assertEquals(2, uploads.size());
        assertEquals("client-7", uploads.get(0).user);
        assertEquals("log line", uploads.get(0).text());
        assertEquals(entry.toString(), uploads.get(1).logEntryId);
        assertEquals("photo.txt", uploads.get(1).fileName);
        assertEquals("attached", uploads.get(1).text());
    }

    @Test
    public void queuedNotificationEndsAWaitingClientsWait() throws Exception {
        NotificationServiceClient notifications = new NotificationServiceClient(address("Notification"), false, "alex.tenant", signIn());
        // waitForNotification blocks until something is queued, so it runs on a pool thread while
        // this thread queues the item; its checked InvalidResultException is wrapped because a
        // Supplier cannot throw it.
        CompletableFuture<NotificationWaitResult> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return notifications.waitForNotification(20);
            } catch (InvalidResultException e) {
                throw new RuntimeException(e);
            }
        });
        // The server returns the id of the queued item, which the waiting client must report back.
        String id = server.notifications.queue("alex.tenant", "Messages");

        // get bounds the test at 15 seconds; a failure inside the wait surfaces here as an
        // ExecutionException.
        NotificationWaitResult result = waiting.get(15, TimeUnit.SECONDS);
        assertEquals(NotificationPendingStatus.ItemPending, result.getStatus());
        assertEquals(id, result.getNotification().getId().toString());
        assertEquals("Messages", result.getNotification().getType());
    }

    @Test
    public void clientManagementAcceptsTheMinimumVersionAndRejectsAnOlderOne() throws Exception {
        ClientManagementServiceClient clients = new ClientManagementServiceClient(address("Client Management"), false, "alex.tenant", signIn());
        assertTrue(clients.checkClientDetails(details(new Version(6, 0, 0, 0))).isValidationSucceeded());

        ClientValidationResult old = clients.checkClientDetails(details(new Version(5, 9, 9, 9)));
        assertFalse(old.isValidationSucceeded());
        assertTrue(old.getMessage(), old.getMessage().contains("5.9.9.9"));
    }

    /**
     * Only the version varies between calls; OS, OS version and device name are fixed.
     */
    private static ClientDetails details(Version version) {
        ClientDetails details = new ClientDetails();
        details.setClientOperatingSystem(ClientOperatingSystem.Android);
        details.setOsVersion("15");
        details.setVersion(version);
        details.setDeviceName("robolectric");
        return details;
    }

    @Test
    @Config(application = RefDataTestApplication.class)
    public void taskIsListedFetchedAndCompleted() throws Exception {
        TaskQueueServiceClient tasks = new TaskQueueServiceClient(address("Task Queue"), false, USER, signIn());
        // An empty held list means the device has nothing yet, so the task must come back with
        // status New.
        List<TaskUpdateInfo> updates = tasks.getTaskUpdates2(Collections.emptyList(), USER, TaskDataFormat.Json);
        assertEquals(1, updates.size());
        assertEquals(GasCheckTask, updates.get(0).getId());
        assertEquals(TaskUpdateStatus.New, updates.get(0).getStatus());

        TaskInfo task = tasks.getTask2(GasCheckTask, TaskDataFormat.Json);
        assertTrue(task.getTaskData().getTaskData().contains("\"AppointmentDate\""));

        // The completion carries its form data as UTF-8 JSON bytes, and DataTransportSize is the
        // length of that byte array; for this ASCII text it equals the character count.
        byte[] data = "{\"dataItems\":[{\"name\":\"GasSafe\",\"type\":\"string\",\"value\":\"yes\"}]}".getBytes(StandardCharsets.UTF_8);
        TaskEventDataBlock completion = new TaskEventDataBlock();
        completion.setTaskId(GasCheckTask);
        completion.setEventId(UUID.randomUUID());
        completion.setIsCompletionEvent(true);
        completion.setIsTaskScheduled(true);
        completion.setMessageName("Complete");
        completion.setSentAt(new DateTime());
        completion.setUserName(USER);
        completion.setDataTransportSize(data.length);
        completion.setFormat(TaskDataFormat.Json);
        completion.setData(data);
        tasks.sendTaskEventData(completion);

        // Once the completion is sent, the server's record must read Complete, and asking for
        // updates while holding the task must now report it as Deleted.
        assertEquals("Complete", server.taskQueue.task(GasCheckTask.toString()).status);
        updates = tasks.getTaskUpdates2(Collections.singletonList(GasCheckTask), USER, TaskDataFormat.Json);
        assertEquals(TaskUpdateStatus.Deleted, updates.get(0).getStatus());
    }

    @Test
    @Config(application = RefDataTestApplication.class)
    public void outdatedReferenceFileIsFoundAndFetched() throws Exception {
        ReferenceDataServiceClient refData = new ReferenceDataServiceClient(address("Reference Data"), false, USER, signIn());
        // The device claims to hold repair-locations.txt at the version set here; the test expects
        // the server to answer with an Update for it among Adds for the other files.
        ReferenceUpdateFile held = new ReferenceUpdateFile();
        held.setFileName("repair-locations.txt");
        held.setFileType(FileType.Resource);
        held.setVersion("00000000");

        List<ManifestItem> updates = refData.getReferenceUpdates("Android", Collections.singletonList(held));
        // the files the device lacks (the forms) come as Adds; the outdated one as an Update
        ManifestItem update = updates.stream().filter(u -> u.getFileName().startsWith("repair-locations.")).findFirst().get();
        assertEquals(ManifestAction.Update, update.getAction());

        // getItem must return the file byte for byte as stored in the server's data folder.
        // getItemData(name, 4, 6) is read as offset 4 and length 6, so it must equal substring(4,
        // 10), the characters at 4 through 9; this holds as bytes only while those characters are
        // single-byte in UTF-8.
        byte[] file = Files.readAllBytes(Paths.get("stubs/server/data/reference/Resource/repair-locations.txt"));
        assertArrayEquals(file, refData.getItem(update.getFileName()));
        assertArrayEquals(new String(file, StandardCharsets.UTF_8).substring(4, 10).getBytes(StandardCharsets.UTF_8),
                refData.getItemData(update.getFileName(), 4, 6));
    }

    @Test
    @Config(application = RefDataTestApplication.class)
    public void messageMarkedReadShowsAsRead() throws Exception {
        MessagingServiceClient messages = new MessagingServiceClient(address("Messaging"), false, USER, signIn());
        // The message id the server is expected to hold for this user, checked first by its
        // subject.
        UUID appointment = UUID.fromString("7c9e6679-7425-40de-944b-e07fc1f90ae7");
        assertEquals("Your repair appointment", messages.getUserMessages(Collections.singletonList(appointment)).get(0).getSubject());

        messages.markMessageAsRead(appointment);

        // The device reports the message as still Created; after markMessageAsRead the server must
        // list it among the changes as Read, and its own record must say Read too.
        UserMessageStatus held = new UserMessageStatus();
        held.setId(appointment);
        held.setStatus(MessageRecipientStatus.Created);
        List<UserMessageStatus> changed = messages.getUserMessageUpdates(Collections.singletonList(held));
        UserMessageStatus update = changed.stream().filter(s -> s.getId().equals(appointment)).findFirst().get();
        assertEquals(MessageRecipientStatus.Read, update.getStatus());
        assertEquals("Read", server.messaging.status(appointment.toString()));
    }

    @Test
    @Config(application = RefDataTestApplication.class)
    public void rentBalanceRequestIsAnsweredFromTheTenancy() throws Exception {
        // The request is a form task whose only data item is the tenancy id; it is sent as the
        // task's XML, and the answer is read back into a TaskWithData.
        TaskWithData request = new TaskWithData();
        request.setCreatedAt(new DateTime());
        request.setFormTypeId(UUID.randomUUID());
        request.setUserName(USER);
        request.setFormTypeName("");
        request.addDataItem(new StringDataItem("TenancyId", "T-1001"));
        IntegrationWorkflowServiceClient workflow = new IntegrationWorkflowServiceClient(address("Integration Workflow"), false, USER, signIn());

        String answer = workflow.processRequest("SS App.GetRentBalance", request.saveToXmlString(), new DateTime());

        TaskWithData result = new TaskWithData();
        result.loadFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer))));
        // CurrentBalance comes back as a display string, so it is parsed to a double and compared
        // with 45 to within 0.001.
        assertEquals(45.0, Double.parseDouble(result.findItem("CurrentBalance").getDisplayValue()), 0.001);
    }

    @Test
    @Config(application = RefDataTestApplication.class)
    public void problemReportedAtAPropertyShowsInItsRepairHistory() throws Exception {
        // The tenant client is given the password when it is built and authenticate is still
        // called before any other request.
        AareonTenantServiceClient tenant = new AareonTenantServiceClient(new URL(server.serviceUrl("Tenant")), false, USER, PASSWORD);
        tenant.authenticate(USER, PASSWORD);
        Tenancy home = tenant.getTenancies().get(0);
        assertEquals("PR-501", home.getPropertyID());

        RepairRequest problem = new RepairRequest();
        problem.setDetails("Bathroom extractor fan is silent");
        problem.setLocation("Bathroom");
        // The reference returned for the report must match the repair id of an entry in the
        // history, which is fetched with the property id and its rent account number.
        String reference = tenant.reportProblemAtProperty(home.getPropertyID(), problem);

        List<Repair> history = tenant.getRepairHistory(home.getPropertyID(), home.getRentAccountNo());
        Repair reported = history.stream().filter(r -> r.getRepairId().equals(reference)).findFirst().get();
        assertEquals("Bathroom extractor fan is silent", reported.getDescription());
    }
}
