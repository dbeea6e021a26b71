/*
 * Keeps a per-user, file-based application log. Each addLogEntry or logException overload narrows
 * to one call that filters by severity and takes a single-permit semaphore. It then appends a
 * tab-separated line with a fresh UUID to the active log file, copies any attachment files beside
 * it and records them in an attachments index, and archives the active file once it grows past the
 * size limit. Directory paths are cached in static fields built from the current user, so
 * setCurrentUser closes the writers and clears those caches. In unit-test mode nothing is written
 * to disk and messages go to standard output or standard error instead.
 */
package com.renvaro.utilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import android.util.Log;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;


@SuppressWarnings("SpellCheckingInspection")
public final class EventLog {
    public static final String ActiveDirectoryName = "Active";
    public static final String ArchivedDirectoryName = "Archived";
    public static final String AttachmentsFileName = "attachments.txt";
    /**
     * Set by disableForUnitTesting and not cleared anywhere in this class; while it is set, both
     * write paths print instead of writing files.
     */
    private static boolean DISABLED_FOR_UNIT_TEST = false;
    public static final int DefaultMaxLogSize = 100000;
    private static final String DefaultUser = "None";
    public static final String LogFileExtension = ".txt";
    public static final String LogFileName = "logfile";
    public static final String LogsDirectoryName = "Logs";
    /**
     * Limit on the number of archived files kept when auto-upload is off; limitArchivedLogFiles
     * deletes the oldest files beyond it.
     */
    private static final int MaxArchivedLogFiles = 100;
    public static final int MaximumLogSize = 250000;
    public static final int MinimumLogSize = 25000;
    public static final String Tag = "FieldSuite";
    public static final String TagPrefix = Tag + ".";
    /**
     * Milliseconds a writer waits for the permit; if it is not free in that time the entry is
     * dropped without any error.
     */
    private static final int WaitTime = 5000;
    private static File _archiveLogDirectory;
    /**
     * Both writers are opened lazily on the first write and set back to null by closeFiles, which
     * is how archiving and a user change make the next write start a fresh file.
     */
    private static BufferedWriter _attachmentsFileWriter;
    private static File _logDirectory;
    private static BufferedWriter _logFileWriter;
    private static int _maxLogFileSize;
    private static RequestUploadLogsListener _requestUploadLogsListener;
    private static File _rootLogDirectory;
    /**
     * One permit serializes all access to files and writers; a Semaphore is not reentrant, so code
     * that already holds the permit cannot log through the public methods on the same thread
     * without timing out.
     */
    private static Semaphore _mutex = new Semaphore(1);
    /**
     * Starting filter level; an entry whose severity value() is below this level's value() is
     * dropped.
     */
    private static LogSeverity _currentLoggingLevel = LogSeverity.Trace;
    private static String _currentUser = DefaultUser;
    private static boolean _autoUploadLogs = false;

    static {
        // The default is clamped into the range MinimumLogSize to MaximumLogSize; 100000 lies
        // inside that range, so it is kept as is.
        setMaxLogFileSize(DefaultMaxLogSize);
    }

    public interface RequestUploadLogsListener {
        void onRequestUploadLogs();
    }

    public static void addLogEntry(LogSeverity severity, String entry) {
        // The (String[]) cast on null picks the array overload, since a bare null would be
        // ambiguous between the String and String[] versions.
        addLogEntry(severity, entry, (String[]) null);
    }

    public static void logException(Throwable exception) {
        logException(LogSeverity.Error, exception);
    }

    public static void addLogEntry(String source, LogSeverity severity, String entry) {
        addLogEntry(source, severity, entry, (String[]) null);
    }

    public static void logException(String source, Throwable exception) {
        logException(source, LogSeverity.Error, exception);
    }

    public static void addLogEntry(LogSeverity severity, String entry, String attachment) {
        String[] attachments = new String[1];
        attachments[0] = attachment;
        addLogEntry(severity, entry, attachments);
    }

    public static void logException(Throwable exception, String additionalExceptionText) {
        logException(LogSeverity.Error, exception, additionalExceptionText, (String[]) null);
    }

    public static void addLogEntry(String source, LogSeverity severity, String entry, String attachment) {
        String[] attachments = new String[1];
        attachments[0] = attachment;
        addLogEntry(source, severity, entry, attachments);
    }

    public static void logException(String source, Throwable exception, String additionalExceptionText) {
        logException(source, LogSeverity.Error, exception, additionalExceptionText, (String[]) null);
    }

    public static void addLogEntry(LogSeverity severity, String entry, String[] attachments) {
        addLogEntry(null, severity, entry, attachments);
    }

    public static void logException(LogSeverity severity, Throwable exception) {
        logException(severity, exception, (String) null, (String[]) null);
    }

    public static void addLogEntry(String source, LogSeverity severity, String entry, String[] attachments) {
        // In unit-test mode the severity filter is skipped and the entry is printed together with
        // its source.
        if (DISABLED_FOR_UNIT_TEST) {
            writeUnitTestingAlternativeLog(severity, source, entry, null);
        }
        else if (severity.value() >= _currentLoggingLevel.value()) {
            try {
                // Waits at most WaitTime; when the wait times out, nothing is written and no
                // exception reaches the caller.
                if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {
                    try {
                        // Write the log entry to the active folder
                        String id = addLogEntryInternal(source, severity, entry, null);
                        if (attachments != null && attachments.length > 0) {
                            processAttachments(id, attachments);
                        }
                        // Check to see if we need to archive the current log file before continuing
                        if (isLogFileReadyToArchive()) {
                            archiveLogInternal();
                        }
                    } finally {
                        _mutex.release();
                    }
                }
            } catch (InterruptedException ex) {
                // Do nothing
            }
        }
    }

    public static void logException(String source, LogSeverity severity, Throwable exception) {
        logException(source, severity, exception, (String) null, (String[]) null);
    }

    public static void logException(LogSeverity severity, Throwable exception, String additionalExceptionText) {
        logException(severity, exception, additionalExceptionText, (String[]) null);
    }

    public static void logException(String source, LogSeverity severity, Throwable exception, String additionalExceptionText) {
        logException(source, severity, exception, additionalExceptionText, (String[]) null);
    }

    public static void logException(LogSeverity severity, Throwable exception, String additionalExceptionText, String attachment) {
        logException(severity, exception, additionalExceptionText, new String[]{attachment});
    }

    public static void logException(String source, LogSeverity severity, Throwable exception, String additionalExceptionText, String attachment) {
        logException(source, severity, exception, additionalExceptionText, new String[]{attachment});
    }

    public static void logException(Throwable exception, String additionalExceptionText, String attachment) {
        logException(LogSeverity.Error, exception, additionalExceptionText, new String[]{attachment});
    }

    public static void logException(String source, Throwable exception, String additionalExceptionText, String attachment) {
        logException(source, LogSeverity.Error, exception, additionalExceptionText, new String[]{attachment});
    }

    public static void logException(LogSeverity severity, Throwable exception, String additionalExceptionText, String[] attachments) {
        logException(null, severity, exception, additionalExceptionText, attachments);
    }

    public static void logException(String source, LogSeverity severity, Throwable exception, String additionalExceptionText, String[] attachments) {
        // The check runs before any formatting, so filtered-out exceptions cost no stack-trace
        // text.
        if (severity.value() >= _currentLoggingLevel.value()) {
            logExceptionInternal(source, severity, exception, additionalExceptionText, attachments);
        }
    }

    public static void archiveLog() {
        try {
            // Uses the same permit as writing, so a rename never overlaps an append.
            if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {
                try {
                    archiveLogInternal();
                } finally {
                    _mutex.release();
                }
            }
        } catch (InterruptedException ex) {
            // Do nothing
        }
    }

    private static String addLogEntryInternal(String source, LogSeverity severity, String message, Throwable exception) {
        // A random UUID per entry keeps the attachment copies, which are named after it, from
        // colliding between entries.
        String id = getNextLogEntryId();
        writeLogEntry(source, id, severity, message, exception);
        return id;
    }

    private static void appendLineToFile(BufferedWriter writer, String text) {
        // A null writer, which openLogFile returns on failure, makes this a no-op; write errors
        // are caught too, so this method never throws.
        if (writer != null) {
            try {
                writer.write(text);
                writer.newLine();
                // Flushing after each line puts every entry on disk at once instead of only when
                // closeFiles runs.
                writer.flush();
            } catch (Throwable ignored) {

            }
        }
    }

    private static void archiveActiveLogFile() {
        File logFile = new File(getLogDirectory(), (LogFileName + LogFileExtension));
        if (logFile.exists()) {
            // The archived name puts the local time, to the minute in yyyyMMddHHmm form, between
            // the base name and the extension, while the active file keeps its fixed name.
            File archiveFile = new File(getArchivedLogDirectory(), (LogFileName + new DateTime().toString("yyyyMMddHHmm") + LogFileExtension));
            logFile.renameTo(archiveFile);
        }
    }

    public static void archiveLogInternal() {
        // The notice is written first so that it becomes the last line of the file being archived.
        addLogEntryInternal("EventLog", LogSeverity.Information, "Archiving log file", null);
        if (getArchivedLogDirectory().exists()) {
            // Pruning runs only when the directory already exists; a directory created by the
            // other branch holds nothing to prune.
            limitArchivedLogFiles();
        } else {
            getArchivedLogDirectory().mkdir();
        }
        // The writers are closed before the rename so the next write opens a new active file
        // rather than appending to the renamed one.
        closeFiles();
        archiveActiveLogFile();
    }

    private static void closeFiles() {
        if (_logFileWriter != null) {
            try {
                _logFileWriter.flush();
                _logFileWriter.close();
                _logFileWriter = null;
            } catch (Throwable ignored) {

            }
        }

        if (_attachmentsFileWriter != null) {
            try {
                _attachmentsFileWriter.close();
                _attachmentsFileWriter.close();
                _attachmentsFileWriter = null;
            } catch (Throwable ignored) {

            }
        }
    }

    private static void createLogDirectory() {
        if (!getLogDirectory().exists())
            FileUtility.createDirectoryTree(getLogDirectory());
    }

    private static String createLogEntry(String id, LogSeverity severity, DateTime timeStamp, String message) {
        // Fields are tab-separated: id, timestamp to the millisecond, severity name and message,
        // which is why exception text has its line breaks and tabs replaced before it gets here.
        return String.format("%s\t%s\t%s\t%s", id, timeStamp.toString("yyyy/MM/dd HH:mm:ss.SSS"), severity.toString(), message);
    }

    public static void disableForUnitTesting() {
        DISABLED_FOR_UNIT_TEST = true;
    }

    private static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            FileUtility.createDirectoryTree(directory);
        }
    }

    public static File getArchivedLogDirectory() {
        if (_archiveLogDirectory == null) {
            // Cached until setCurrentUser clears it; the path is Logs/<user>/Archived under the
            // application data directory.
            _archiveLogDirectory = getUserDirectory(getRootLogDirectory(), ArchivedDirectoryName);
        }

        return _archiveLogDirectory;
    }

    private static List<File> getArchivedLogFiles() {
        File[] files = getArchivedLogDirectory().listFiles();
        // Newest files first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
            }
        });
        // Arrays.asList gives a fixed-size list backed by the array, so callers can read from it
        // but not add or remove.
        return Arrays.asList(files);
    }

    public static LogSeverity getCurrentLoggingLevel() {
        return _currentLoggingLevel;
    }

    public static String getCurrentUser() {
        return _currentUser;
    }

    private static String getFormattedExceptionMessage(Throwable exception) {
        String text = "";
        if (exception != null) {
            // Line breaks and tabs become four spaces so the whole exception stays inside one
            // tab-separated log line.
            StringBuilder sb = new StringBuilder(exception.toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    "));
            text = sb.append(getFormattedStackTrace(exception.getStackTrace())).toString();
            // Only the direct cause and its frames are added; causes further down the chain are
            // left out.
            if (exception.getCause() != null) {
                text = text + "    Caused by: " + exception.getCause().toString().replace("\n", "    ").replace("\r", "    ").replace("\t", "    ");
                for (StackTraceElement element : exception.getCause().getStackTrace()) {
                    text = text + "    at " + element.toString();
                }
            }
        }
        return text;
    }

    private static String getFormattedMessage(String entry, Throwable exception, String message) {
        String text = null;
        // Three shapes: with caller text the result is "text --> details"; with no text but an
        // exception it names the exception class; with neither, it falls back to the current
        // thread's stack.
        if (StringUtility.isNullOrEmpty(entry)) {
            if (exception == null) {
                text = String.format("An unknown exception has occurred, the stack trace is: %1$s", getFormattedStackTrace(Thread.currentThread().getStackTrace()));
            }
            else {
                text = String.format("Exception of type %s occurred: %s", exception.getClass().getName(), message);
            }
        }
        else {
            text = String.format("%1$s --> %2$s", entry, message);
        }
        return text;
    }

    private static String getFormattedStackTrace(StackTraceElement[] stackTrace) {
        String text = "";
        for (StackTraceElement elem : stackTrace) {
            // Every frame is appended as "    at frame" on the same line, matching the single-line
            // layout of log entries.
            text = text + "    at " + elem.toString();
        }
        return text;
    }

    public static File getLogDirectory() {
        if (_logDirectory == null) {
            _logDirectory = getUserDirectory(getRootLogDirectory(), ActiveDirectoryName);
        }

        return _logDirectory;
    }

    public static List<LogEntryAttachment> getLogEntryAttachments(File file) throws IOException {
        BufferedReader reader = null;
        ArrayList<LogEntryAttachment> attachments = new ArrayList<>();
        try {
            // A path that is missing or is a directory yields an empty list instead of an
            // exception.
            if (!file.isFile() || !file.exists()) return attachments;

            reader = new BufferedReader(new FileReader(file));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] values = line.split("\t");
                // Lines without exactly three fields are skipped; rows are written as id, original
                // name, stored copy name, which is why index 1 is the original name and index 2 is
                // the copy.
                if (values != null && values.length == 3) {
                    LogEntryAttachment item = new LogEntryAttachment();
                    item.setLogEntryId(values[0]);
                    item.setAttachmentFileName(values[2]);
                    item.setOriginalFileName(values[1]);
                    attachments.add(item);
                }
            }

            return attachments;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static int getMaxLogFileSize() {
        return _maxLogFileSize;
    }

    private static String getNextLogEntryId() {
        return UUID.randomUUID().toString();
    }

    public static File getRootLogDirectory() {
        if (_rootLogDirectory == null) {
            // Not cleared by setCurrentUser, so the root stays under the data directory that was
            // read on first use.
            _rootLogDirectory = new File(ApplicationBase.getDataDirectory(), LogsDirectoryName);
        }

        return _rootLogDirectory;
    }

    private static File getUserDirectory(File rootLogDirectory, String subdirectory) {
        // Extract the username only
        String user = getCurrentUser();
        if (user.contains("\\")) {
            user = StringUtility.substringAfter(user, '\\');
        }
        // Ensure the user directory exists
        File userDirectory = new File(rootLogDirectory, user);
        // Only the per-user folder is created here; the Active or Archived subfolder is created
        // later, when a file is opened or archiving runs.
        ensureDirectory(userDirectory);
        // Finally, return the user subdirectory
        return new File(userDirectory, subdirectory);
    }

    public static boolean isAutoUploadLogs() {
        return _autoUploadLogs;
    }

    private static boolean isLogFileReadyToArchive() {
        boolean ready = false;
        File directory = getLogDirectory();
        if (directory != null && directory.exists()) {
            File file = new File(directory, LogFileName + LogFileExtension);
            // Ready only when the file exists and is strictly larger than the limit; with a limit
            // of 100000, a file of exactly 100000 bytes is not archived yet.
            ready = file.exists() && file.length() > getMaxLogFileSize();
        }
        return ready;
    }

    private static void limitArchivedLogFiles() {
        List<File> files = getArchivedLogFiles();
        int count = files.size();
        // With auto-upload on, nothing is deleted and the listener, if one is set, is asked to
        // upload; it runs while the caller still holds the permit.
        if (_autoUploadLogs) {
            if (_requestUploadLogsListener != null) {
                _requestUploadLogsListener.onRequestUploadLogs();
            }
        }
        else {
            // Delete the oldest files beyond the limit
            while (count > MaxArchivedLogFiles) {
                // The pre-decrement deletes from the oldest end; with 103 files, indexes 102, 101
                // and 100 are deleted, leaving 100.
                files.get(--count).delete();
            }
        }
    }

    private static void logExceptionInternal(String source, LogSeverity severity, Throwable exception, String additionalExceptionText, String[] attachments) {
        if (DISABLED_FOR_UNIT_TEST) {
            writeUnitTestingAlternativeLog(severity, source, additionalExceptionText, exception);
        }
        else {
            try {
                if (_mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS)) {
                    try {
                        // Write the log entry to the active log file
                        String message = getFormattedMessage(additionalExceptionText, exception, getFormattedExceptionMessage(exception));
                        String id = addLogEntryInternal(source, severity, message, exception);
                        // Write the attachments to the log entry
                        if (attachments != null && attachments.length != 0) {
                            processAttachments(id, attachments);
                        }
                        // Check to see if we need to archive the current log file before continuing
                        if (isLogFileReadyToArchive()) {
                            archiveLogInternal();
                        }
                    } finally {
                        _mutex.release();
                    }
                }
            } catch (InterruptedException ex) {
                // Interruption while waiting is sent to logcat, and this entry is not written to
                // the file.
                writeToLogCat(source, LogSeverity.Warning, "An error occurred while writing to the log.", ex);
            }
        }
    }

    private static BufferedWriter openLogFile(String fileName) {
        BufferedWriter writer = null;
        try {
            File logDirectory = getLogDirectory();
            // Creates the directory tree if needed, then checks again; if it still does not exist,
            // a null writer is returned and later writes are skipped.
            if (!logDirectory.exists()) {
                createLogDirectory();
            }
            if (logDirectory.exists()) {
                File file = new File(logDirectory, fileName);
                // Append mode, so reopening after archiving or a user change adds to whatever
                // active file already exists at that path.
                writer = new BufferedWriter(new FileWriter(file, true));
            }
        } catch (Throwable t) {
        }
        return writer;
    }

    private static void processAttachment(String id, File attachment, int index) {
        try {
            // Copy the attachment to the log directory
            String fileName = String.format(Locale.getDefault(), "%1$s.%2$03d", id, index);
            File destination = new File(getLogDirectory(), fileName);
            // If the copy fails, the IOException is swallowed and no index row is written for this
            // attachment.
            FileUtility.copy(attachment, destination);
            // Associate the attachment with the log entry id
            writeAttachedFileEntry(id, attachment.getName(), fileName);
        } catch (IOException ex) {
        }
    }

    private static void processAttachments(String id, String[] attachments) {
        for (int index = 0; index < attachments.length; ++index) {
            File attachment = new File(attachments[index]);
            // Paths that do not exist are skipped without any record.
            if (attachment.exists()) {
                processAttachment(id, attachment, index);
            }
        }
    }

    public static void setAutoUploadLogs(boolean value) {
        _autoUploadLogs = value;
    }

    public static void setCurrentLoggingLevel(LogSeverity severity) {
        _currentLoggingLevel = severity;
    }

    public static void setCurrentUser(String user) {
        // Unlike the logging paths, this waits without a timeout, so a user change is never
        // dropped; it only waits for the permit.
        _mutex.acquireUninterruptibly();
        try {
            // An equal name changes nothing; a null argument never equals the current name, so it
            // always resets the state and stores DefaultUser.
            if (!_currentUser.equals(user)) {
                closeFiles();
                // Clearing the caches makes the next directory lookup rebuild both paths under the
                // new user's folder.
                _archiveLogDirectory = null;
                _logDirectory = null;
                if (user == null) {
                    _currentUser = DefaultUser;
                } else {
                    _currentUser = user;
                }
            }
        } finally {
            _mutex.release();
        }
    }

    public static void setMaxLogFileSize(int value) {
        // Clamps into range, for example 10000 becomes 25000 and 300000 becomes 250000.
        if (value < MinimumLogSize) {
            value = MinimumLogSize;
        }
        _maxLogFileSize = value > MaximumLogSize ? MaximumLogSize : value;
    }

    public static void setRequestUploadLogsListener(RequestUploadLogsListener listener) {
        _requestUploadLogsListener = listener;
    }

    private static void writeAttachedFileEntry(String id, String fileName, String attachedFileName) {
        // Opened lazily in the active directory, next to the attachment copies it describes.
        if (_attachmentsFileWriter == null) {
            _attachmentsFileWriter = openLogFile(AttachmentsFileName);
        }
        // Row layout read back by getLogEntryAttachments: entry id, original file name, stored
        // copy name.
        appendLineToFile(_attachmentsFileWriter, String.format("%s\t%s\t%s", id, fileName, attachedFileName));
    }

    private static void writeLogEntry(String source, String id, LogSeverity severity, String message, Throwable exception) {
        if (_logFileWriter == null) {
            _logFileWriter = openLogFile(LogFileName + LogFileExtension);
        }
        // Entry timestamps are in UTC, while archive file names use the default time zone.
        DateTime timestamp = new DateTime(DateTimeZone.UTC);
        appendLineToFile(_logFileWriter, createLogEntry(id, severity, timestamp, message));
    }

    private static void writeToLogCat(String source, LogSeverity severity, String message, Throwable exception) {
        String tag = Tag;
        if (source != null && source.length() != 0) {
            // A non-empty source extends the tag, so a source of "Sync" logs under
            // "FieldSuite.Sync".
            tag = TagPrefix + source;
        }
        // Information and StartUp map to info, Error and Fatal to error, Warning to warn, and
        // Trace or any other value to debug.
        switch (severity) {
            case Information:
            case StartUp:
                Log.i(tag, message, exception);
                break;
            case Error:
            case Fatal:
                Log.e(tag, message, exception);
                break;
            case Warning:
                Log.w(tag, message, exception);
                break;
            case Trace:
            default:
                Log.d(tag, message, exception);
                break;
        }
    }

    private static void writeUnitTestingAlternativeLog(LogSeverity severity, String source, String message, Throwable exception) {
        StringBuilder builder = new StringBuilder("[Unit testing");
        if (source != null) {
            builder.append(" (");
            builder.append(source);
            builder.append(")");
        }
        builder.append("] ");
        builder.append(message);
        // Compares ordinals rather than value(), so the choice of stream depends on the
        // declaration order of LogSeverity.
        if (severity != null && severity.ordinal() >= LogSeverity.Error.ordinal()) {
            System.err.println(builder.toString());
        } else {
            System.out.println(builder.toString());
        }
        if (exception != null) {
            builder = new StringBuilder("[Unit testing");
            if (source != null) {
                builder.append(" (");
                builder.append(source);
                builder.append(")");
            }
            builder.append("] Exception trace follows...");
            if (severity != null && severity.ordinal() >= LogSeverity.Error.ordinal()) {
                System.err.println(builder.toString());
            } else {
                System.out.println(builder.toString());
            }
            // printStackTrace writes to standard error whatever the severity, even when the lines
            // above went to standard output.
            exception.printStackTrace();
        }
    }
}
