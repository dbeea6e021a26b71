// Host part (not part of the app): Robolectric builds this subclass in place of the app's
// com.renvaro.selfservice.Application (its "Test" + class name rule), for the host (AppHost) and for
// every Robolectric test of the app. Before the app's own onCreate it sets up what a device has in
// place when an installed app starts; the app's code, CertificateChecker included, then runs as it is.
package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.preference.PreferenceManager;

import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceLocation;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;

public class TestApplication extends Application {
    /** The project's signing certificate (DER), made with keytool; see stubs/host/README.md. */
    public static final String SIGNING_CERTIFICATE = "stubs/host/signing.cer";

    /**
     * Where the device's settings point the app (developer mode), as a tester sets them on the login
     * screen; null leaves the app on R.string.discovery_service_url.
     */
    public static volatile String discoveryServiceUrl;

    @Override
    public void onCreate() {
        installPackageSignature();

        // Android's own BouncyCastle provider reads BKS stores (the app's trust store is one).
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());

        // Android's runtime has a default handler for uncaught exceptions (it ends the process); the
        // app's own handler passes them on to it. Here it reports them.
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("Uncaught exception in thread " + thread.getName() + " (Android would end the app):");
                e.printStackTrace();
            });

        // Android creates a bound service declared in the manifest and hands over its binder.
        System.setProperty("robolectric.bindRealServices", "true");

        if (discoveryServiceUrl != null)
            pointSettingsAt(discoveryServiceUrl);

        // A new process starts with no settings object of an earlier run.
        ConfigSettings.createInstance();

        super.onCreate();
    }

    /** The installed package's signing certificate, as the package manager reports it. */
    private void installPackageSignature() {
        Signature signature;
        try {
            signature = new Signature(Files.readAllBytes(Paths.get(SIGNING_CERTIFICATE)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{signature});

        PackageInfo packageInfo = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        packageInfo.signingInfo = signingInfo;
        packageInfo.signatures = new Signature[]{signature};
    }

    /**
     * The settings the app keeps for developer mode (LoginActivity's hidden section): developer mode
     * on and one discovery service location, stored in the app's format.
     */
    private void pointSettingsAt(String url) {
        URL address;
        try {
            address = new URL(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String serviceLocation = address.getPath().substring(1);
        String environment = serviceLocation.substring(0, serviceLocation.indexOf('/'));
        DiscoveryServiceLocation location = new DiscoveryServiceLocation("Environment", address.getHost(),
                String.valueOf(address.getPort()), serviceLocation, environment);

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("DeveloperModeActive", true)
                .putString("DiscoveryServiceConfiguration", location.createConfigurationString() + "\n")
                .commit();
    }
}
