/*
 * Runs reference data updates end to end against a StandInServer started fresh for each test.
 * Set-up points the server at a temporary reference folder and an empty assets folder. It also
 * clears the device's resource and download directories, which persist in statics between tests,
 * and points sign-in at the server. Each test writes files into serverResources, then either waits
 * for ReferenceUpdateService to report completion after sign-in or calls ReferenceUpdate.process
 * itself. It then checks what landed in the resource and downloads directories. Deployed names
 * carry an eight-character version computed by version from the content.
 */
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
import com.renvaro.business.StandInSignIn;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.MD5Hash;
import com.renvaro.services.ShadowProviderInstaller;
import com.renvaro.selfservice.ShadowDeviceAccountManager;
import com.renvaro.utilities.ResourceFileManager;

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

    // TemporaryFolder gives each test fresh directories and deletes them afterwards, so files
    // offered by one test's server never reach the next.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Replaced in every @Before; serverResources is the folder whose files the server offers as
    // reference data.
    private StandInServer server;
    private File serverResources;

    @Before
    public void startServerAndClearReferenceData() throws Exception {
        File reference = folder.newFolder("reference");
        serverResources = new File(reference, "Resource");
        assertTrue(serverResources.mkdir());
        // The properties are set only around StandInServer.start and cleared in finally, even when
        // start throws, so they cannot leak into servers started later in other tests.
        System.setProperty("standin.reference", reference.getPath());
        // none of the app's bundled files on the server: it holds only what a test puts there
        System.setProperty("standin.assets", folder.newFolder("no-assets").getPath());
        try {
            server = StandInServer.start(0);
        } finally {
            System.clearProperty("standin.reference");
            System.clearProperty("standin.assets");
        }

        // The reference directories are kept in statics across the tests of this class.
        FileUtility.delete(ResourceFileManager.getResourceDirectory(), true);
        // Deleting the downloads directory as well removes partial downloads that a previous test
        // left, which the checksum test relies on when it creates that directory itself.
        FileUtility.delete(ReferenceUpdate.getDownloadsDirectory(), true);
        // The directories are recreated and the file list refreshed after the delete, so
        // ResourceFileManager's list matches the now empty directory.
        ResourceFileManager.ensureDirectories();
        ResourceFileManager.refreshResourceFileList();

        // pointAt takes the started server, so it has to follow StandInServer.start.
        StandInSignIn.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** More than one download block (128 KiB) of text, so the code fetches it in parts. */
    private static String largeList() {
        // Appends numbered lines until the text reaches at least 300,000 characters. That is more
        // than two 128 KiB blocks of 131,072 bytes, so the plain ASCII download needs at least
        // three requests.
        StringBuilder text = new StringBuilder();
        for (int i = 0; text.length() < 300_000; i++)
            text.append("street ").append(i).append('\n');
        return text.toString();
    }

    private static String version(String text) throws Exception {
        // Takes the first eight hex characters of the MD5 of the text, lowercased. That is the
        // version the deployed name must carry, as in "streets." + version + ".txt".
        return new MD5Hash().getHash(text).substring(0, 8).toLowerCase();
    }

    private static String category(FormManager forms, String name) throws Exception {
        // Returns the category of the first form with exactly that name, or null when none
        // matches; null then fails the comparison with "" as well as with "Help".
        for (FormDetails details : forms.getAllFormDetails())
            if (details.getName().equals(name))
                return details.getCategory();
        return null;
    }

    @Test
    public void signInFetchesANewerFormAndALargeFileAndDeploysThem() throws Exception {
        // Takes the first bundled file whose name starts with the Contact Us id. Its name already
        // carries a version, so the copy looks like a form a previous update had deployed.
        File bundled = new File("src/main/assets/Resource").listFiles((dir, name) -> name.startsWith(CONTACT_US))[0];
        FileUtility.copy(bundled, new File(ResourceFileManager.getResourceDirectory(), bundled.getName()));
        ResourceFileManager.refreshResourceFileList();
        // Raising version 1 to 2 and setting the category "Help" makes the server's copy a newer
        // form with a visible change. The assertNotEquals guards against the replace matching
        // nothing, which would leave the server offering the same form.
        String newerForm = FileUtility.readAllText(bundled).replace("name=\"Contact Us\" version=\"1\" category=\"\"",
                "name=\"Contact Us\" version=\"2\" category=\"Help\"");
        assertNotEquals(FileUtility.readAllText(bundled), newerForm);
        FileUtility.writeAllText(new File(serverResources, CONTACT_US + ".htmlform"), newerForm);
        String list = largeList();
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), list);

        FormManager forms = new FormManager(new FormManagementConfigMultiplatform());
        // Before the update, the form has the bundled copy's empty category.
        assertEquals("", category(forms, "Contact Us"));

        ReferenceUpdateService service = Robolectric.buildService(ReferenceUpdateService.class).create().get();
        // FormManager is connected to the service before sign-in so it is in place when the update
        // runs; the wait for the "Help" category below checks that it picks up the new form.
        forms.onReferenceUpdateServiceReady(service);
        // The listeners are called off the test thread, so a latch and an AtomicReference carry
        // the completion back to it.
        CountDownLatch completed = new CountDownLatch(1);
        AtomicReference<ReferenceUpdateCompletionDetails> details = new AtomicReference<>();
        service.registerCompletedListener(e -> {
            details.set(e);
            completed.countDown();
        });
        // TreeSet keeps the reported byte counts sorted and without repeats, which the block size
        // check below relies on.
        Set<Long> bytesDownloaded = new TreeSet<>();
        service.registerUpdatingListener((DataEventObject<ReferenceUpdateProgressDetails> e) -> {
            if (e.getData().getCompletedUpdateByteCount() != null)
                bytesDownloaded.add(e.getData().getCompletedUpdateByteCount());
        });

        // Signing in is what starts the update; the test never asks the service to run one.
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);
        assertTrue("the update after sign-in completes", completed.await(60, TimeUnit.SECONDS));

        // The completion message is the assertion text, so a failure shows why the update did not
        // succeed.
        assertEquals(details.get().getMessage(), ReferenceUpdateCompletionStatus.Succeeded, details.get().getCompletionStatus());
        assertNotNull(service.getLastRetrieved());
        File deployedList = ResourceFileManager.getResourceFileName("streets.txt");
        assertEquals("streets." + version(list) + ".txt", deployedList.getName());
        assertEquals(list, FileUtility.readAllText(deployedList));
        File deployedForm = ResourceFileManager.getResourceFileName(CONTACT_US + ".htmlform");
        assertEquals(CONTACT_US + "." + version(newerForm) + ".htmlform", deployedForm.getName());
        // The old versioned file must be gone, so deploying replaces the form rather than adding a
        // second copy beside it.
        assertFalse("the older form is replaced", new File(ResourceFileManager.getResourceDirectory(), bundled.getName()).exists());
        // The large file came in blocks of at most 128 KiB, as FileDownload sizes them.
        long previous = 0;
        // Each sorted count may exceed the one before by at most 131,072. A sequence such as
        // 131072, 262144, 300000 passes, while one jump straight to the full length would fail.
        for (long done : bytesDownloaded) {
            assertTrue("blocks " + bytesDownloaded, done - previous <= 128 * 1024);
            previous = done;
        }
        // The last count must reach at least the text's length, so the blocks together covered the
        // whole file.
        assertTrue("blocks " + bytesDownloaded, previous >= list.length());

        // The form's new category is checked by polling for up to 10 seconds at 100 ms steps,
        // because it may appear only after the completion event has fired.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!"Help".equals(category(forms, "Contact Us")) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertEquals("Help", category(forms, "Contact Us"));
    }

    @Test
    public void anUpdateClosedWhileAFileDownloadsIsCancelledAndDeploysNothing() throws Exception {
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), largeList());
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);

        // This test calls process directly, with no service, after signing in, so the update runs
        // on the test thread.
        ReferenceUpdate update = new ReferenceUpdate(new ReferenceFileManager());
        AtomicReference<String> lastMessage = new AtomicReference<>();
        // The listener closes the update from inside its own progress callback as soon as a
        // positive byte count arrives, which is partway through the large file.
        update.registerProgressListener(e -> {
            lastMessage.set(e.getData().getMessage());
            Long done = e.getData().getCompletedUpdateByteCount();
            if (done != null && done > 0) {
                try {
                    update.close();
                } catch (Exception ex) {
                    // The listener cannot throw checked exceptions, so a failure in close is
                    // rethrown unchecked.
                    throw new IllegalStateException(ex);
                }
            }
        });
        // process returns once the close takes effect; the status just has to be anything but
        // Succeeded.
        ReferenceUpdateCompletionDetails details = update.process(false);

        assertNotEquals(ReferenceUpdateCompletionStatus.Succeeded, details.getCompletionStatus());
        // The last progress message is the localized cancelled text, so the user sees the update
        // as cancelled.
        assertEquals(ApplicationBase.getGlobalContext().getString(R.string.business_cancelled), lastMessage.get());
        // Nothing is deployed, and no instruction file is left behind for a later update to apply.
        assertEquals(0, FileUtility.getFiles(ResourceFileManager.getResourceDirectory()).size());
        assertFalse(ReferenceUpdateRetrievalState.getInstructionFile().exists());
    }

    @Test
    public void aDownloadFailingItsChecksumIsDiscardedAndFetchedAgain() throws Exception {
        String list = largeList();
        FileUtility.writeAllText(new File(serverResources, "streets.txt"), list);
        // A download left by an earlier run at full length, but not the server's bytes.
        assertTrue(ReferenceUpdate.getDownloadsDirectory().mkdirs());
        // Named with a leading underscore and the real version of the server's file, as the test
        // expects a leftover download of that file to be named.
        File partial = new File(ReferenceUpdate.getDownloadsDirectory(), "_streets." + version(list) + ".txt");
        // Replacing 's' with 'z' keeps the length the same, so the file looks complete by size and
        // only the checksum can tell it is wrong.
        FileUtility.writeAllText(partial, list.replace('s', 'z'));
        StandInSignIn.signIn(StandInSignIn.USER, StandInSignIn.PASSWORD);

        ReferenceUpdateCompletionDetails failed = new ReferenceUpdate(new ReferenceFileManager()).process(false);

        assertEquals(ReferenceUpdateCompletionStatus.Failed, failed.getCompletionStatus());
        assertEquals(0, FileUtility.getFiles(ResourceFileManager.getResourceDirectory()).size());
        // The bad bytes are not renamed to the finished download name either.
        assertFalse(new File(ReferenceUpdate.getDownloadsDirectory(), "streets." + version(list) + ".txt").exists());

        // A new ReferenceUpdate is used, so the retry depends only on what the failed run left on
        // disk.
        ReferenceUpdateCompletionDetails retried = new ReferenceUpdate(new ReferenceFileManager()).process(false);

        assertEquals(retried.getMessage(), ReferenceUpdateCompletionStatus.Succeeded, retried.getCompletionStatus());
        assertEquals(list, FileUtility.readAllText(ResourceFileManager.getResourceFileName("streets.txt")));
    }
}
