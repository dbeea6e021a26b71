/*
 * Checks that a log upload tried before anyone signs in fails, and that nothing reaches the
 * server.
 */
package com.renvaro.business;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvaro.business.referenceupdate.RefDataTestApplication;
import com.renvaro.selfservice.ShadowDeviceAccountManager;
import com.renvaro.services.ShadowProviderInstaller;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The log upload against the stand-in's logging service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class, shadows = {ShadowProviderInstaller.class, ShadowDeviceAccountManager.class},
        instrumentedPackages = "com.google.android.gms.security")
public class LogUploaderTest {
    @Test
    public void uploadWithNoOneSignedInFailsForWantOfCredentials() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            // Sets up trust, discovery and the authenticator, but signs no one in.
            StandInSignIn.pointAt(server);
            // Archives one entry so there is a log to upload.
            EventLog.addLogEntry(LogSeverity.Error, "Something went wrong before sign-in");
            EventLog.archiveLog();

            // The method reference runs the upload itself, and assertThrows returns the exception
            // it caught.
            UploadLogFailedException failure = assertThrows(UploadLogFailedException.class, LogUploader::uploadLog);
            // The cause has to be an AuthenticationException. Its text is the assertion message.
            assertTrue(String.valueOf(failure.getCause()), failure.getCause() instanceof AuthenticationException);
            assertTrue(server.logging.uploads().isEmpty());
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop();
        }
    }
}
