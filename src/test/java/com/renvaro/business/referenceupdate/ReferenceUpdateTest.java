package com.renvaro.business.referenceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManagementConfigMultiplatform;
import com.renvaro.business.FormManager;
import com.renvaro.business.R;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.auth.AuthenticationConfiguration;
import com.renvaro.business.auth.LoginFunctions;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.MD5Hash;
import com.renvaro.services.ShadowProviderInstaller;
import com.renvaro.services.X509Utility;
import com.renvaro.selfservice.ShadowDeviceAccountManager;
import com.renvaro.utilities.ResourceFileManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.security.Security;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * Reference data updates against the stand-in server, signed in as the seed tenant: the sign-in
 * starts the service's update, which fetches a newer form (small, in the archive, whole) and a new
 * large file (in blocks), checks them and deploys them where ResourceFileManager and FormManager
 * find them; an update closed while a file is downloading is cancelled and deploys nothing; a
 * download that fails its checksum is thrown away and fetched again by the next update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class ReferenceUpdateTest {
    /** Contact Us, as bundled in assets/Resource. */
    private static final String CONTACT_US = "3f5a2c7b-8d1e-4f0a-b6c9-7e2d4a8f1bc7";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private File serverResources;

    @Before
    public void startServerAndClearReferenceData() throws Exception {
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
        X509Utility.initialiseTrustManager(ApplicationBase.getGlobalContext());

        File reference = folder.newFolder("reference");
        serverResources = new File(reference, "Resource");
        assertTrue(serverResources.mkdir());
        System.setProperty("standin.reference", reference.getPath());
        try {
            server = StandInServer.start(0);
        } finally {
            System.clearProperty("standin.reference");
        }

        // The reference directories are kept in statics across the tests of this class.
        FileUtility.delete(ResourceFileManager.getResourceDirectory(), true);
        FileUtility.delete(ReferenceUpdate.getDownloadsDirectory(), true);
        ResourceFileManager.ensureDirectories();
        ResourceFileManager.refreshResourceFileList();

        ConfigSettings.createInstance();
        NewAuthenticator.createInstance(new AuthenticationConfiguration() {
            @Override
            public String getAccountTypeName() {
                return "com.renvaro.selfservice";
            }

            @Override
            public Class<?> getAuthenticationActivity() {
                return null;
            }

            @Override
            public Class<?> getClientManagementErrorActivity() {
                return null;
            }
        });
        DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Test", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the login screen does: the service's pass token, then the account's credentials. */
    private static void signIn() throws Exception {
        UserLoginResult result = LoginFunctions.tryLoginWithUsernameAndPassword(
                ApplicationBase.getGlobalContext(), "alex.tenant", "Tenant#2024", null, null);
        assertTrue(String.valueOf(result.getError()), result.isSuccess());
        CountDownLatch ready = new CountDownLatch(1);
        NewUserCredentials credentials = LoginFunctions.createCredentialsFromLoginResult(result,
                new NewUserCredentials.CredentialReadinessListener() {
                    @Override
                    public void onCredentialsReady(NewUserCredentials creds) {
                        ready.countDown();
                    }

                    @Override
                    public void onCredentialsLoadFailure(NewUserCredentials creds) {
                    }
                });
        assertTrue("credentials ready", ready.await(30, TimeUnit.SECONDS));
        NewAuthenticator.getInstance().setCurrentCredentials(credentials, true);
    }

    /** More than one download block (128 KiB) of text, so the code fetches it in parts. */
    private static String largeList() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 300_000; i++)
            text.append("street ").append(i).append('\n');
        return text.toString();
    }

    private static String version(String text) throws Exception {
        return new MD5Hash().getHash(text).substring(0, 8).toLowerCase();
    }

    private static String category(FormManager forms, String name) throws Exception {
        for (FormDetails details : forms.getAllFormDetails())
            if (details.getName().equals(name))
                return details.getCategory();
        return null;
    }

    @Test
    public void signInFetchesANewerFormAndALargeFileAndDeploysThem() throws Exception {
        File bundled = new File("src/main/assets/Resource").listFiles((dir, name) -> name.startsWith(CONTACT_US))[0];
        FileUtility.copy(bundled, new File(ResourceFileManager.getResourceDirectory(), bundled.getName()));
        ResourceFileManager.refreshResourceFileList();
        String newerForm = FileUtility.readAllText(bundled).replace("name=\"Contact Us\" version=\"1\" category=\"\"",
                "name=\"Contact Us\" version=\"2\" category=\"Help\"");
        assertNotEquals(FileUtility.readAllText(bundled), newerForm);
        FileUtility.writeAllText(new File(serverResources, CONTACT_US + ".htmlform"), newerForm);
        String list = largeList();
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), list);

        FormManager forms = new FormManager(new FormManagementConfigMultiplatform());
        assertEquals("", category(forms, "Contact Us"));

        ReferenceUpdateService service = Robolectric.buildService(ReferenceUpdateService.class).create().get();
        forms.onReferenceUpdateServiceReady(service);
        CountDownLatch completed = new CountDownLatch(1);
        AtomicReference<ReferenceUpdateCompletionDetails> details = new AtomicReference<>();
        service.registerCompletedListener(e -> {
            details.set(e);
            completed.countDown();
        });
        Set<Long> bytesDownloaded = new TreeSet<>();
        service.registerUpdatingListener((DataEventObject<ReferenceUpdateProgressDetails> e) -> {
            if (e.getData().getCompletedUpdateByteCount() != null)
                bytesDownloaded.add(e.getData().getCompletedUpdateByteCount());
        });

        signIn();
        assertTrue("the update after sign-in completes", completed.await(60, TimeUnit.SECONDS));

        assertEquals(details.get().getMessage(), ReferenceUpdateCompletionStatus.Succeeded, details.get().getCompletionStatus());
        assertNotNull(service.getLastRetrieved());
        File deployedList = ResourceFileManager.getResourceFileName("streets.txt");
        assertEquals("streets." + version(list) + ".txt", deployedList.getName());
        assertEquals(list, FileUtility.readAllText(deployedList));
        File deployedForm = ResourceFileManager.getResourceFileName(CONTACT_US + ".htmlform");
        assertEquals(CONTACT_US + "." + version(newerForm) + ".htmlform", deployedForm.getName());
        assertFalse("the older form is replaced", new File(ResourceFileManager.getResourceDirectory(), bundled.getName()).exists());
        // The large file came in blocks of at most 128 KiB, as FileDownload sizes them.
        long previous = 0;
        for (long done : bytesDownloaded) {
            assertTrue("blocks " + bytesDownloaded, done - previous <= 128 * 1024);
            previous = done;
        }
        assertTrue("blocks " + bytesDownloaded, previous >= list.length());

        long deadline = System.currentTimeMillis() + 10_000;
        while (!"Help".equals(category(forms, "Contact Us")) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertEquals("Help", category(forms, "Contact Us"));
    }

    @Test
    public void anUpdateClosedWhileAFileDownloadsIsCancelledAndDeploysNothing() throws Exception {
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), largeList());
        signIn();

        ReferenceUpdate update = new ReferenceUpdate(new ReferenceFileManager());
        AtomicReference<String> lastMessage = new AtomicReference<>();
        update.registerProgressListener(e -> {
            lastMessage.set(e.getData().getMessage());
            Long done = e.getData().getCompletedUpdateByteCount();
            if (done != null && done > 0) {
                try {
                    update.close();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
        ReferenceUpdateCompletionDetails details = update.process(false);

        assertNotEquals(ReferenceUpdateCompletionStatus.Succeeded, details.getCompletionStatus());
        assertEquals(ApplicationBase.getGlobalContext().getString(R.string.business_cancelled), lastMessage.get());
        assertEquals(0, FileUtility.getFiles(ResourceFileManager.getResourceDirectory()).size());
        assertFalse(ReferenceUpdateRetrievalState.getInstructionFile().exists());
    }

    @Test
    public void aDownloadFailingItsChecksumIsDiscardedAndFetchedAgain() throws Exception {
        String list = largeList();
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), list);
        // A download left by an earlier run at full length, but not the server's bytes.
        assertTrue(ReferenceUpdate.getDownloadsDirectory().mkdirs());
        File partial = new File(ReferenceUpdate.getDownloadsDirectory(), "_streets." + version(list) + ".txt");
        FileUtility.writeAllText(partial, list.replace('s', 'z'));
        signIn();

        ReferenceUpdateCompletionDetails failed = new ReferenceUpdate(new ReferenceFileManager()).process(false);

        assertEquals(ReferenceUpdateCompletionStatus.Failed, failed.getCompletionStatus());
        assertEquals(0, FileUtility.getFiles(ResourceFileManager.getResourceDirectory()).size());
        assertFalse(new File(ReferenceUpdate.getDownloadsDirectory(), "streets." + version(list) + ".txt").exists());

        ReferenceUpdateCompletionDetails retried = new ReferenceUpdate(new ReferenceFileManager()).process(false);

        assertEquals(retried.getMessage(), ReferenceUpdateCompletionStatus.Succeeded, retried.getCompletionStatus());
        assertEquals(list, FileUtility.readAllText(ResourceFileManager.getResourceFileName("streets.txt")));
    }
}
