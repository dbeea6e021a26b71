/*
 * Sends archived event-log files either to a server or out by email. For uploads, uploadLog takes
 * the archive directory from EventLog, sends each log file GZip-compressed through CommsScheduler
 * newest first, deleting each one after it is sent, and then sends the attachments listed in that
 * directory's attachments.txt. For email, emailLog copies the archive's files into a fresh folder
 * in external storage and passes content URIs for the copies to an ACTION_SEND_MULTIPLE intent.
 * Upload failures surface as UploadLogFailedException carrying a localized message, while email
 * failures are only shown to the user as a Toast.
 */
package com.renvaro.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.comms.AddLogEntryAttachmentCommsRequest;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.UploadLogCommsRequest;
import com.renvaro.common.FileUtility;
import com.renvaro.common.GZip;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.LogEntryAttachment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class LogUploader {

    /**
     * Tag attached to the "Uploading" and "Deleting" entries that uploadLogFiles writes to the
     * EventLog.
     */
    private static final String _debugTag = "1stTouch.LogUploader";
    private static final String _externalLogDirectoryName = "1stTouchLogs";

    /**
     * Uploads archived log files and attachments.
     */
    public static void uploadLog()
            throws UploadLogFailedException {
        uploadLog(EventLog.getArchivedLogDirectory());
    }

    private static void uploadLog(
            final File logDirectory)
            throws UploadLogFailedException {
        // Log files are sent before attachments, so if any file upload throws, the attachment
        // upload is skipped as well.
        if (logDirectory.isDirectory() && logDirectory.exists()) {
            uploadLogFiles(logDirectory);
            uploadAttachments(logDirectory);
        }
    }

    private static File[] copyFilesToExternalStorage(
            File[] logFiles)
            throws IOException {
        // copy files to a folder that is accessible by third party apps
        final ArrayList<File> newFileList = new ArrayList<File>();
        // The directory is recreated on every call, so only the copies from the latest email
        // remain in it.
        final File dest = getExternalLogsDirectory();
        // Remove any previous copies
        if (dest.exists()) {
            FileUtility.delete(dest, true);
        }

        // Recreate destination directory
        dest.mkdir();

        // Names are kept as they are, and since the sources come from one directory they cannot
        // collide; the output order matches the input order.
        for (File log : logFiles) {
            final File destFile = new File(dest, log.getName());
            FileUtility.copy(log, destFile);
            newFileList.add(destFile);
        }

        return newFileList.toArray(new File[newFileList.size()]);
    }

    public static void emailLog(
        Context context,
        final String[] emailAddresses,
        final String emailSubject,
        final String emailText) {
        try {
            // The files returned here are the external-storage copies, not the archived originals,
            // which stay in place.
            File[] logFiles = getLogFilesForSending();

            // An empty archive, or one that does not exist, ends here with a Toast and no intent
            // is started.
            if (logFiles == null || logFiles.length == 0) {
                Toast.makeText(
                    context,
                    context.getString(R.string.error_emailing_logs_no_files),
                    Toast.LENGTH_LONG).show();
                return;
            }

            emailLogFiles(
                    context,
                    emailAddresses,
                    emailSubject,
                    emailText,
                    logFiles);

        } catch (IOException exception) {
            Toast.makeText(
                context,
                context.getString(R.string.error_emailing_logs,
                                  exception.getMessage()),
                Toast.LENGTH_LONG).show();
        }
    }

    private static void emailLogFiles(
            Context context,
            String[] emailAddresses,
            String emailSubject,
            String emailText,
            File[] files) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/plain");

        // The recipient extra is added only when there is at least one address, so a null or empty
        // array leaves the recipients for the user to fill in.
        if (emailAddresses != null
                && emailAddresses.length > 0) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);

        // Add the logs as attachments

        final ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (File log : files) {
            // Each URI is built by FileProvider under the authority package name + ".provider",
            // which has to match a provider the app declares for getUriForFile to resolve the
            // file.
            log.setReadable(true);
            uriList.add(FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                log));
        }

        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        context.startActivity(sendIntent);
    }

    private static byte[] getCompressedLogData(
            final File logFile)
            throws UploadLogFailedException {
        byte[] zippedData;
        try {
            // The whole compressed file is held in memory as a single byte array for the request
            // body.
            zippedData = GZip.compressFile(logFile).toByteArray();
        } catch (IOException exception) {
            // An IOException from compression is rethrown as UploadLogFailedException with a
            // localized message, so callers deal with just the one exception type.
            String message =
                ApplicationBase.getGlobalContext().getString(
                    R.string.error_getting_log_data,
                    exception.getMessage());
            throw new UploadLogFailedException(message, exception);
        }
        return zippedData;
    }

    private static File getExternalLogsDirectory() {
        // For example, this resolves to "<external storage root>/1stTouchLogs/"; it only builds
        // the path and creates nothing.
        return new File(Environment.getExternalStorageDirectory()
                        + "/"
                        + _externalLogDirectoryName
                        + "/");
    }

    private static File[] getLogFilesForSending()
            throws IOException {
        final File[] logFilesToEmail = getLogFilesToEmail();
        if (logFilesToEmail.length > 0) {
            return copyFilesToExternalStorage(logFilesToEmail);
        } else {
            return logFilesToEmail;
        }
    }

    private static File[] getLogFilesToEmail() {
        final File logDirectory = EventLog.getArchivedLogDirectory();
        if (logDirectory != null && logDirectory.exists()) {
            // Every entry in the archive is returned unfiltered, attachments.txt included, unlike
            // the upload path, which skips that file.
            return logDirectory.listFiles();
        } else {
            return new File[0];
        }
    }

    private static void uploadAttachment(
        final String logEntryId,
        final String attachmentFileName,
        final String originalFileName)
            throws IOException {
        // The whole attachment is read into memory before the request is built.
        final byte[] attachment = FileUtility.readAllBytes(new File(attachmentFileName));

        CommsRequest request = null;
        try {
            request = new AddLogEntryAttachmentCommsRequest(logEntryId,
                                                            originalFileName,
                                                            attachment);
            CommsScheduler.Instance.send(request);
            // A failed request is turned into an IOException, which uploadAttachments wraps, so
            // the first failure stops every remaining attachment.
            if (!request.getSucceeded()) {
                throw new IOException("Attachment upload failed", request.getException());
            }
        } finally {
            // The request is closed both after success and when send or the failure check throws.
            if (request != null) {
                request.close();
            }
        }
    }

    private static void uploadAttachments(
            final File logDirectory)
            throws UploadLogFailedException {
        try {
            final File attachmentFile = new File(logDirectory,
                                                 "attachments.txt");

            // The attachment list is read from attachments.txt in the same archive directory whose
            // log files were just uploaded.
            final Iterable<LogEntryAttachment> attachments = EventLog.getLogEntryAttachments(attachmentFile);

            for (final LogEntryAttachment attachment : attachments) {
                uploadAttachment(attachment.getLogEntryId(),
                                 attachment.getAttachmentFileName(),
                                 attachment.getOriginalFileName());
            }
        } catch (IOException exception) {
            String message =
                ApplicationBase.getGlobalContext().getString(
                    R.string.error_uploading_log_attachments,
                    exception.getMessage());
            throw new UploadLogFailedException(message, exception);
        }
    }

    private static void uploadLogFile(
            final File logFile)
            throws UploadLogFailedException {
        final byte[] logData = getCompressedLogData(logFile);

        CommsRequest request = null;
        try {
            request = new UploadLogCommsRequest(ServiceLocator.Instance.getEnvironment(),
                                                EventLog.getCurrentUser(),
                                                logData);
            // Unlike attachment uploads, this send call passes the extra argument 3.
            CommsScheduler.Instance.send(request, 3);
            if (!request.getSucceeded()) {
                Throwable requestException = request.getException();
                // A failed request may have no exception, in which case the text "No exception"
                // goes into the localized message in its place.
                String exceptionMessage =
                        requestException == null ? "No exception" : requestException.getMessage();
                String message =
                    ApplicationBase.getGlobalContext().getString(
                            R.string.error_uploading_log, exceptionMessage);
                throw new UploadLogFailedException(message, request.getException());
            }
        } finally {
            if (request != null) {
                request.close();
            }
        }
    }

    private static void uploadLogFiles(
            final File logDirectory)
            throws UploadLogFailedException {
        // Upload each log, newest first, deleting it once uploaded.
        final File[] filesToUpload = logDirectory.listFiles();
        // Sorts by modification time in descending order: with f1 at 100 and f2 at 200,
        // compare(f1, f2) is 200 compared to 100, which is positive, so f2 sorts first.
        Arrays.sort(filesToUpload, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        for (final File file : filesToUpload) {
            // The attachment index is left in place so that uploadAttachments can still read it
            // after this loop.
            if (file.getName().equals("attachments.txt")) {
                continue;
            }
            // Upload the file
            EventLog.addLogEntry(_debugTag,
                                 LogSeverity.Information,
                                 String.format("Uploading log file '%s'",
                                               file.getPath()));
            // If this throws, the loop stops before the delete below, so the failed file and every
            // older one stay in the archive for the next attempt.
            uploadLogFile(file);
            // Delete the file
            EventLog.addLogEntry(_debugTag,
                                 LogSeverity.Information,
                                 String.format("Deleting log file '%s'",
                                               file.getPath()));
            // Runs only after uploadLogFile returns normally, so a file is removed only once its
            // upload has been reported as succeeded.
            file.delete();
        }

    }
}
