package com.renvaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NonRetryableAuthException;

import java.net.URL;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The project's own clients against the stand-in services: discovery hands out the identity
 * service, which signs in with the seed account and refuses a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowProviderInstaller.class,
        instrumentedPackages = "com.google.android.gms.security")
public class StandInServicesTest {
    private StandInServer server;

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
}
