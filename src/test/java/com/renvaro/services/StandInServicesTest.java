package com.renvaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.services.clientmanagement.ClientDetails;
import com.renvaro.services.clientmanagement.ClientManagementServiceClient;
import com.renvaro.services.clientmanagement.ClientOperatingSystem;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.clientmanagement.Version;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.logging.LoggingServiceClient;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationServiceClient;
import com.renvaro.services.notification.NotificationWaitResult;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Logging;

/**
 * The project's own clients against the stand-in services (part 1): discovery, identity, logging,
 * notification and client management, each at the address discovery hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowProviderInstaller.class,
        instrumentedPackages = "com.google.android.gms.security")
public class StandInServicesTest extends StandInServerTestBase {
    @Test
    public void discoveredIdentityServiceSignsInAndRefusesAWrongPassword() throws Exception {
        String identityAddress = new DiscoveryServiceClient(new URL(server.url()), false).getServiceAddress("Identity");
        assertTrue(identityAddress, identityAddress.startsWith("https://127.0.0.1:" + server.port() + "/"));

        IdentityServiceClient identity = new IdentityServiceClient(new URL(identityAddress), false, "alex.tenant", "1.0");
        String passToken = identity.authenticateUser("alex.tenant", "Tenant#2024");
        assertFalse(passToken == null || passToken.isEmpty());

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
        LoggingServiceClient logging = new LoggingServiceClient(address("Logging"), false, "alex.tenant", signIn());
        UUID entry = UUID.randomUUID();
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
        CompletableFuture<NotificationWaitResult> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return notifications.waitForNotification(20);
            } catch (InvalidResultException e) {
                throw new RuntimeException(e);
            }
        });
        String id = server.notifications.queue("alex.tenant", "Messages");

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

    private static ClientDetails details(Version version) {
        ClientDetails details = new ClientDetails();
        details.setClientOperatingSystem(ClientOperatingSystem.Android);
        details.setOsVersion("15");
        details.setVersion(version);
        details.setDeviceName("robolectric");
        return details;
    }
}
