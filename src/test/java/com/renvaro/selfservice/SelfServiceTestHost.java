package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.CertificateFactory;

import com.renvaro.business.referenceupdate.ReferenceUpdateService;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Test host of the self-service screens: the app's own Application, started as on a device that
 * has installed the package signed with the project's certificate (stubs/host) and that points
 * the app at the stand-in server (developer-mode discovery configuration).
 */
public class SelfServiceTestHost extends Application {
    static StandInServer server;

    /** The stand-in server this test's application talks to, once the application is ready. */
    static StandInServer startServerAndApplication() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!((Application) getGlobalContext()).isApplicationReady()) {
            // start-up binds the reference update service, whose connection comes on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the application did not get ready");
            }
            Thread.sleep(50);
        }
        return server;
    }

    /**
     * The reference update service runs in the app's process, so binding hands its binder to the
     * connection on the main thread, as the system does.
     */
    @Override
    public boolean bindService(final Intent service, final ServiceConnection connection, int flags) {
        if (!ReferenceUpdateService.class.getName().equals(service.getComponent().getClassName())) {
            return super.bindService(service, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReferenceUpdateService instance = Robolectric.buildService(ReferenceUpdateService.class, service).create().get();
                connection.onServiceConnected(service.getComponent(), instance.onBind(service));
            }
        });
        return true;
    }

    @Override
    public void onCreate() {
        try {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            // one server for all tests: the app's statics (service addresses) outlive a test
            if (server == null) {
                server = StandInServer.start(0);
            }

            byte[] certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(Files.newInputStream(Paths.get("stubs/host/signing.cer"))).getEncoded();
            SigningInfo signingInfo = new SigningInfo();
            shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
            PackageInfo packageInfo = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
            packageInfo.signingInfo = signingInfo;
            packageInfo.signatures = new Signature[]{new Signature(certificate)};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("DeveloperModeActive", true)
                .putString("DiscoveryServiceConfiguration",
                        "Environment\t127.0.0.1\t" + server.port() + "\tTest/DiscoveryService/service.svc\tTest\n")
                .commit();
        // the ready flag is static: an application made for a later test in the same JVM is not
        // ready until its own start-up has run
        ReflectionHelpers.setStaticField(Application.class, "appInitialised", false);
        super.onCreate();
    }
}
