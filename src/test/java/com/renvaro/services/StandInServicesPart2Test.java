package com.renvaro.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.StringDataItem;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.services.aareontenantservice.AareonTenantServiceClient;
import com.renvaro.services.aareontenantservice.Repair;
import com.renvaro.services.aareontenantservice.RepairRequest;
import com.renvaro.services.aareontenantservice.Tenancy;
import com.renvaro.services.integrationworkflow.IntegrationWorkflowServiceClient;
import com.renvaro.services.messaging.MessageRecipientStatus;
import com.renvaro.services.messaging.MessagingServiceClient;
import com.renvaro.services.messaging.UserMessageStatus;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/**
 * The project's own clients against the stand-in services (part 2): task queue, reference data,
 * messaging, integration workflow and the tenant service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = ShadowProviderInstaller.class,
        instrumentedPackages = "com.google.android.gms.security")
public class StandInServicesPart2Test extends StandInServerTestBase {
    private static final UUID GasCheckTask = UUID.fromString("5d0c8a52-3f9e-4c8e-9a51-2b7e6f0c1a01");

    @Test
    public void taskIsListedFetchedAndCompleted() throws Exception {
        TaskQueueServiceClient tasks = new TaskQueueServiceClient(address("Task Queue"), false, USER, signIn());
        List<TaskUpdateInfo> updates = tasks.getTaskUpdates2(Collections.emptyList(), USER, TaskDataFormat.Json);
        assertEquals(1, updates.size());
        assertEquals(GasCheckTask, updates.get(0).getId());
        assertEquals(TaskUpdateStatus.New, updates.get(0).getStatus());

        TaskInfo task = tasks.getTask2(GasCheckTask, TaskDataFormat.Json);
        assertTrue(task.getTaskData().getTaskData().contains("\"AppointmentDate\""));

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

        assertEquals("Complete", server.taskQueue.task(GasCheckTask.toString()).status);
        updates = tasks.getTaskUpdates2(Collections.singletonList(GasCheckTask), USER, TaskDataFormat.Json);
        assertEquals(TaskUpdateStatus.Deleted, updates.get(0).getStatus());
    }

    @Test
    public void outdatedReferenceFileIsFoundAndFetched() throws Exception {
        ReferenceDataServiceClient refData = new ReferenceDataServiceClient(address("Reference Data"), false, USER, signIn());
        ReferenceUpdateFile held = new ReferenceUpdateFile();
        held.setFileName("repair-locations.txt");
        held.setFileType(FileType.Resource);
        held.setVersion("00000000");

        List<ManifestItem> updates = refData.getReferenceUpdates("Android", Collections.singletonList(held));
        // the files the device lacks (the forms) come as Adds; the outdated one as an Update
        ManifestItem update = updates.stream().filter(u -> u.getFileName().startsWith("repair-locations.")).findFirst().get();
        assertEquals(ManifestAction.Update, update.getAction());

        byte[] file = Files.readAllBytes(Paths.get("stubs/server/data/reference/Resource/repair-locations.txt"));
        assertArrayEquals(file, refData.getItem(update.getFileName()));
        assertArrayEquals(new String(file, StandardCharsets.UTF_8).substring(4, 10).getBytes(StandardCharsets.UTF_8),
                refData.getItemData(update.getFileName(), 4, 6));
    }

    @Test
    public void messageMarkedReadShowsAsRead() throws Exception {
        MessagingServiceClient messages = new MessagingServiceClient(address("Messaging"), false, USER, signIn());
        UUID appointment = UUID.fromString("7c9e6679-7425-40de-944b-e07fc1f90ae7");
        assertEquals("Your repair appointment", messages.getUserMessages(Collections.singletonList(appointment)).get(0).getSubject());

        messages.markMessageAsRead(appointment);

        UserMessageStatus held = new UserMessageStatus();
        held.setId(appointment);
        held.setStatus(MessageRecipientStatus.Created);
        List<UserMessageStatus> changed = messages.getUserMessageUpdates(Collections.singletonList(held));
        UserMessageStatus update = changed.stream().filter(s -> s.getId().equals(appointment)).findFirst().get();
        assertEquals(MessageRecipientStatus.Read, update.getStatus());
        assertEquals("Read", server.messaging.status(appointment.toString()));
    }

    @Test
    public void rentBalanceRequestIsAnsweredFromTheTenancy() throws Exception {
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
        assertEquals(45.0, Double.parseDouble(result.findItem("CurrentBalance").getDisplayValue()), 0.001);
    }

    @Test
    public void problemReportedAtAPropertyShowsInItsRepairHistory() throws Exception {
        AareonTenantServiceClient tenant = new AareonTenantServiceClient(new URL(server.serviceUrl("Tenant")), false, USER, PASSWORD);
        tenant.authenticate(USER, PASSWORD);
        Tenancy home = tenant.getTenancies().get(0);
        assertEquals("PR-501", home.getPropertyID());

        RepairRequest problem = new RepairRequest();
        problem.setDetails("Bathroom extractor fan is silent");
        problem.setLocation("Bathroom");
        String reference = tenant.reportProblemAtProperty(home.getPropertyID(), problem);

        List<Repair> history = tenant.getRepairHistory(home.getPropertyID(), home.getRentAccountNo());
        Repair reported = history.stream().filter(r -> r.getRepairId().equals(reference)).findFirst().get();
        assertEquals("Bathroom extractor fan is silent", reported.getDescription());
    }
}
