/*
 * Checks how the discovery and identity clients build SOAP requests and turn responses into
 * results or exceptions, using an in-process HTTPS server that answers every path with what the
 * current test set. Each test sets the reply with answer(), or sets status and reply directly,
 * before calling a client. The handler runs on the server's thread, records the request body and
 * SOAPAction header, then replies, so the test can check both sides once the call returns. Failing
 * calls go through failedGetServiceAddress, which returns what the client threw.
 */
package com.renvaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.Permission;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Calls made by the project's clients through WcfClientBase against a small HTTPS endpoint on
 * 127.0.0.1 serving with the stand-in server's certificate, trusted through the app's own trust
 * store (X509Utility).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowProviderInstaller.class,
        instrumentedPackages = "com.google.android.gms.security")
public class WcfClientBaseTest {
    /**
     * answer() puts the body element in place of %s.
     */
    private static final String Envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

    private HttpsServer server;
    private URL url;
    /**
     * The test thread writes status and reply, and the handler thread writes request and
     * soapAction; volatile makes each side's writes visible to the other.
     */
    private volatile int status;
    private volatile String reply;
    private volatile String request;
    private volatile String soapAction;

    @Before
    public void startEndpoint() throws Exception {
        // a device has a BKS provider built in
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
        // The app's trust set-up has to be in place before any client call, so the client accepts
        // the certificate served below.
        X509Utility.initialiseTrustManager(RuntimeEnvironment.getApplication());

        // One password opens both the PKCS12 store and its private key; no trust managers are
        // passed, so only the server's own key takes part in the handshake set-up.
        char[] password = "changeit-standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the URL.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A reply that starts with <html> is sent as text/html, and anything else as UTF-8 XML;
        // the content length is the byte count of the UTF-8 body, not its character count.
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<html>") ? "text/html" : "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The context is "/", so any path reaches the handler; this one has the shape of a
        // discovery endpoint.
        url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/Test/DiscoveryService/service.svc");
    }

    @After
    public void stopEndpoint() {
        server.stop(0);
    }

    private void answer(int httpStatus, String body) {
        status = httpStatus;
        reply = String.format(Envelope, body);
    }

    @Test
    public void getServiceAddressSendsTheRequestAndReadsTheResult() throws Exception {
        answer(200, "<GetServiceAddressResponse xmlns=\"http://tempuri.org/\"><GetServiceAddressResult>https://127.0.0.1:1/Test/IdentityService/service.svc</GetServiceAddressResult></GetServiceAddressResponse>");

        String address = new DiscoveryServiceClient(url, false).getServiceAddress("Identity");

        assertEquals("https://127.0.0.1:1/Test/IdentityService/service.svc", address);
        // The SOAPAction header value includes its surrounding double quotes.
        assertEquals("\"http://tempuri.org/IDiscoveryService/GetServiceAddress\"", soapAction);
        assertTrue(request, request.contains("<GetServiceAddress xmlns=\"http://tempuri.org/\"><serviceType>Identity</serviceType></GetServiceAddress>"));
    }

    @Test
    public void nilResultGivesNull() throws Exception {
        // An i:nil result must give null, not an empty string.
        answer(200, "<GetServiceAddressResponse xmlns=\"http://tempuri.org/\"><GetServiceAddressResult i:nil=\"true\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/></GetServiceAddressResponse>");

        assertNull(new DiscoveryServiceClient(url, false).getServiceAddress("Identity"));
    }

    /**
     * The fault string is always Refused, and the detail is inserted as given, so an empty string
     * gives a fault with no detail.
     */
    private static String fault(String code, String detail) {
        return "<s:Fault><faultcode>" + code + "</faultcode><faultstring>Refused</faultstring>" + detail + "</s:Fault>";
    }

    private static String serviceFault(int errorCode) {
        return "<detail><ServiceFault xmlns=\"" + ServiceFault.Namespace + "\"><ErrorCode>" + errorCode
                + "</ErrorCode><Message>Unknown service</Message></ServiceFault></detail>";
    }

    /** invoke throws its checked exceptions undeclared (@SneakyThrows). */
    private Exception failedGetServiceAddress() {
        // All exceptions are caught because the checked ones arrive undeclared; callers cast the
        // result, so a different exception type fails with a ClassCastException.
        try {
            new DiscoveryServiceClient(url, false).getServiceAddress("Identity");
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void serviceFaultBecomesServiceFaultException() {
        // A 500 with a ServiceFault detail must keep the parsed fault and the raw response text.
        answer(500, fault("s:Client", serviceFault(50003)));

        ServiceFaultException e = (ServiceFaultException) failedGetServiceAddress();

        assertEquals(50003, e.getFault().getErrorCode());
        assertEquals("Unknown service", e.getFault().getMessage());
        assertTrue(e.getResponse().contains("<ErrorCode>50003</ErrorCode>"));
    }

    @Test
    public void expiredTokenFaultBecomesSecurityTokenExpiredException() {
        // This fault is built the same way as the previous test's except for the error code, so
        // 54011 on its own must select SecurityTokenExpiredException, whose message is the
        // ServiceFault's Message.
        answer(500, fault("s:Client", serviceFault(54011)));

        SecurityTokenExpiredException e = (SecurityTokenExpiredException) failedGetServiceAddress();

        assertEquals("Unknown service", e.getMessage());
    }

    @Test
    public void faultWithoutServiceFaultBecomesFaultException() {
        // With no detail there is no ServiceFault, so the fault string becomes the message and the
        // fault code is kept on the fault.
        answer(500, fault("s:Server", ""));

        FaultException e = (FaultException) failedGetServiceAddress();

        assertEquals("Refused", e.getMessage());
        assertEquals("s:Server", e.getFault().faultcode);
    }

    @Test
    public void htmlErrorPageBecomesServiceCallFailedException() {
        // Set directly rather than through answer(), so the page is not wrapped in the envelope
        // and the handler sends it as text/html.
        status = 404;
        reply = "<html><body>Not found</body></html>";

        ServiceCallFailedException e = (ServiceCallFailedException) failedGetServiceAddress();

        assertTrue(e.getResponse().contains("Not found"));
    }

    @Test
    public void userPermissionsAreReadThroughTheCollectionSerializer() throws Exception {
        String contract = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
        // There are two Permission entries, and the second has a nil ExternalName, which must come
        // back as null while its other fields are still read.
        answer(200, "<GetUserPermissionsResponse xmlns=\"http://tempuri.org/\"><GetUserPermissionsResult xmlns:a=\"" + contract + "\">"
                + "<a:Permission><a:Action>Access</a:Action><a:DisplayName>Repairs</a:DisplayName><a:ExternalName>repairs</a:ExternalName><a:Resource>Form/Repairs</a:Resource></a:Permission>"
                + "<a:Permission><a:Action>Administer</a:Action><a:DisplayName>System</a:DisplayName><a:ExternalName i:nil=\"true\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/><a:Resource>System</a:Resource></a:Permission>"
                + "</GetUserPermissionsResult></GetUserPermissionsResponse>");

        List<Permission> permissions = new IdentityServiceClient(url, false, "tenant1", "token-1").getUserPermissions("tenant1");

        assertEquals(2, permissions.size());
        assertEquals("Form/Repairs", permissions.get(0).getResource());
        assertEquals("Administer", permissions.get(1).getAction());
        assertNull(permissions.get(1).getExternalName());
        assertEquals("System", permissions.get(1).getResource());
        // The user name and token given to the constructor must appear in the request as the
        // Username and Password elements.
        assertTrue(request, request.contains("<o:Username>tenant1</o:Username>"));
        assertTrue(request, request.contains(">token-1</o:Password>"));
    }
}
