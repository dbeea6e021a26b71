package com.renvaro.services;

import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;

import java.net.URL;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server for each test with the app's trust set-up, and finds services and a
 * pass token through the app's own discovery and identity clients.
 */
public abstract class StandInServerTestBase {
    protected static final String USER = "alex.tenant";
    protected static final String PASSWORD = "Tenant#2024";

    protected StandInServer server;

    @Before
    public void start() throws Exception {
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
        X509Utility.initialiseTrustManager(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected URL address(String service) throws Exception {
        return new URL(new DiscoveryServiceClient(new URL(server.url()), false).getServiceAddress(service));
    }

    protected String signIn() throws Exception {
        return new IdentityServiceClient(address("Identity"), false, USER, "").authenticateUser(USER, PASSWORD);
    }
}
