/*
 * Keeps a single process-wide file log for the app: entries are appended as tab-separated lines to
 * a log file in a per-user Active folder under the data directory's Logs folder, and any attached
 * files are copied into the same folder. Every addLogEntry and logException overload ends in one
 * method that drops entries below the current severity threshold, takes a one-permit semaphore
 * with a 5 second timeout, writes the line and its attachments, and archives the folder once the
 * log grows past the size limit. The writers and the resolved directories are cached in static
 * fields and opened lazily. setCurrentUser clears them so the next write goes to the new user's
 * folder. Most I/O failures while writing are swallowed and the entry is lost.
 */
package com.renvaro.selfservice;

import android.util.Log;

import com.renvaro.common.FileUtility;
import com.renvaro.common.Guard;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;

import datetime.DateTimeValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class EventLog
{
    /**
     * Folder names used under the per-user folder, giving Logs/<user>/Active and
     * Logs/<user>/Archived.
     */
    public static final String ActiveDirectoryName = "Active";
    public static final String ArchivedDirectoryName = "Archived";
    public static final String AttachmentsFileName = "attachments.txt";
    /**
     * Byte limit used by the static initializer. setMaxLogFileSize clamps every value into the
     * MinimumLogSize..MaximumLogSize range.
     */
    public static final int DefaultMaxLogSize = 200000;
    /**
     * Folder name used when no user has been set or setCurrentUser is given null.
     */
    private static final String DefaultUser = "None";
    public static final String LogFileName = "logfile.txt";
    public static final String LogsDirectoryName = "Logs";
    public static final int MaximumLogSize = 250000;
    public static final int MinimumLogSize = 25000;
    /**
     * Prepended to a non-empty event source to build the logcat tag in writeToLogCat.
     */
    public static final String TagPrefix = "1stTouchSelfService.";
    /**
     * Milliseconds each writer waits for the semaphore; if the permit is not free in time, the
     * entry is dropped without any trace.
     */
    private static final int WaitTime = 5000;

    /**
     * Null means the path must be recomputed from _currentUser on next use; setCurrentUser resets
     * it.
     */
    private static File _archiveLogDirectory;
    /**
     * Opened lazily in append mode by writeAttachedFileEntry and set back to null by closeFiles.
     */
    private static BufferedWriter _attachmentsFileWriter;
    /**
     * Entries whose severity value() is lower than this level's value() are discarded before any
     * locking.
     */
    private static LogSeverity _currentLoggingLevel = LogSeverity.Trace;
    private static String _currentUser = DefaultUser;
    private static File _logDirectory;
    /**
     * Opened lazily in append mode by writeLogEntry; null after closeFiles or when the open
     * failed, so the next write tries to open it again.
     */
    private static BufferedWriter _logFileWriter;
    private static int _maxLogFileSize;
    /**
     * One permit, so only one thread at a time writes, opens or closes the writers, archives, or
     * switches user.
     */
    private static Semaphore _mutex = new Semaphore(1);
    private static File _rootLogDirectory;
    private static final String _tag = "1stTouchSelfService"; //$NON-NLS-1$

    /**
     * Runs the default through setMaxLogFileSize so the stored limit passes the same clamping as
     * later changes.
     */
    static
    {
        setMaxLogFileSize(DefaultMaxLogSize);
    }

    /**
     * The overloads above the full form turn a single attachment into a one-element array and a
     * missing source into null, then all end in the four-argument method below.
     */
    public static void addLogEntry(LogSeverity severity, String message)
    {
        addLogEntry(severity, message, (String[])null);
    }

    public static void addLogEntry(String eventSource, LogSeverity severity, String message)
    {
        addLogEntry(eventSource, severity, message, (String[])null);
    }

    public static void addLogEntry(LogSeverity severity, String message,
            String attachedFileName)
    {
        addLogEntry(severity, message, new String[]
        {
            attachedFileName
        });
    }

    public static void addLogEntry(String eventSource, LogSeverity severity, String message,
            String attachedFileName)
    {
        addLogEntry(eventSource, severity, message, new String[]
        {
            attachedFileName
        });
    }

    public static void addLogEntry(LogSeverity severity, String message,
            String[] attachedFileNames)
    {
        addLogEntry(null, severity, message, attachedFileNames);
    }

    public static void addLogEntry(String eventSource, LogSeverity severity, String message,
            String[] attachedFileNames)
    {
        // Filtering before taking the lock means entries that are dropped never wait on the
        // semaphore.
        if (severity.value() < _currentLoggingLevel.value())
        {
            // The severity of the log entry is below the current level so do not write it
            return;
        }

        String entryId = null;

        final boolean gotLock;

        try
        {
            // False means another thread held the permit for the whole WaitTime; the entry is then
            // skipped.
            gotLock = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // No permit is held yet, so the method returns without writing and without releasing.
            return;
        }

        try
        {
            if (gotLock)
            {
                // Add a log entry for the message
                entryId = addLogEntryInternal(eventSource, severity, message, null);

                // Process attached files for the log entry
                if (attachedFileNames != null && attachedFileNames.length > 0)
                    processAttachments(entryId, attachedFileNames);

                // Archive the log if necessary
                if (isLogFileReadyToArchive())
                    archiveLogInternal();
            }
        }
        finally
        {
            // Releasing only after a successful acquire keeps the permit count at one; an
            // unmatched release would let two writers in at once.
            if (gotLock)
            {
                _mutex.release();
            }
        }
    }

    /**
     * Caller must hold the semaphore. Returns the new entry's id so attachments can be linked to
     * it.
     */
    private static String addLogEntryInternal(String eventSource, LogSeverity severity,
            String message, Throwable cause)
    {
        // As EventLog represents one actual log file, we need one unique Id for every log entry
        String entryId = getNextLogEntryId();

        writeLogEntry(eventSource, entryId, severity, message, cause);

        return entryId;
    }

    /**
     * A null writer means the file could not be opened, so the line is skipped; write errors are
     * swallowed. Output stays in the BufferedWriter until a flush or close.
     */
    private static void appendLineToFile(final BufferedWriter writer, final String line)
    {
        if (writer != null)
        {
            try
            {
                writer.write(line);
                writer.newLine();
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Public entry point that wraps archiveLogInternal in the same timed lock as the writers; if
     * the lock is not obtained, nothing is archived.
     */
    public static void archiveLog()
    {
        final boolean gotLock;
        try
        {
            gotLock = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e1)
        {
            return;
        }

        try
        {
            if (gotLock)
            {
                archiveLogInternal();
            }
        }
        finally
        {
            if (gotLock)
            {
                _mutex.release();
            }
        }
    }

    /**
     * Expects the caller to hold the semaphore, as both callers in this class do. Only one
     * archived copy is kept, because the previous archive is deleted first so that the rename has
     * a free target. The closing entry is written before closeFiles so it is flushed into the old
     * log. The writers must be closed before the rename so no open handle points into the moved
     * folder, and closeFiles nulls them so the next write reopens them in the new empty Active
     * folder.
     */
    public static void archiveLogInternal()
    {
        // Overwrite any existing archived log directory
        if (getArchivedLogDirectory().exists())
        {
            FileUtility.delete(getArchivedLogDirectory(), true);
        }

        // Add the archiving message
        addLogEntryInternal(null, LogSeverity.Information, "Archiving log file", null);

        // Close the log file
        closeFiles();

        // Move the current log directory to the archived log directory
        // NOTE: This will change the current log directory (data store) to an empty
        // folder
        getLogDirectory().renameTo(getArchivedLogDirectory());

        // Create a new and empty current log directory (data store)
        createLogDirectory();
    }

    /**
     * Setting each field to null after closing forces the next write to call openLogFile again,
     * which picks up a changed directory.
     */
    private static void closeFiles()
    {
        // Close the current log file
        if (_logFileWriter != null)
        {
            try
            {
                _logFileWriter.flush();
                _logFileWriter.close();
                _logFileWriter = null;
            }
            catch (Throwable t)
            {
            }
        }

        // Close the attachments log file
        if (_attachmentsFileWriter != null)
        {
            try
            {
                _attachmentsFileWriter.close();
                _attachmentsFileWriter.close();
                _attachmentsFileWriter = null;
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Called after archiving and from openLogFile; it creates the whole path, including the user
     * folder.
     */
    private static void createLogDirectory()
    {
        if (!getLogDirectory().exists())
        {
            FileUtility.createDirectoryTree(getLogDirectory());
        }
    }

    /**
     * Builds four tab-separated fields: entry id, timestamp as yyyy/MM/dd HH:mm:ss.SSS, severity
     * name and message. The message is not escaped here, so a tab or line break in it splits the
     * record.
     */
    private static String createLogEntry(String entryId, LogSeverity severity,
            DateTimeValue timestamp, String message)
    {
        return String.format("%s\t%s\t%s\t%s", entryId, //$NON-NLS-1$
                timestamp.format("yyyy/MM/dd HH:mm:ss.SSS"), //$NON-NLS-1$
                severity.toString(),
                message);
    }

    private static void ensureDirectory(final File userDirectory)
    {
        if (!userDirectory.exists())
        {
            // Create the specified directories
            FileUtility.createDirectoryTree(userDirectory);
        }
    }

    /**
     * Computed once per user and reset to null by setCurrentUser.
     */
    public static File getArchivedLogDirectory()
    {
        if (_archiveLogDirectory == null)
        {
            _archiveLogDirectory = getUserDirectory(getRootLogDirectory(), ArchivedDirectoryName);
        }

        return _archiveLogDirectory;
    }

    public static LogSeverity getCurrentLoggingLevel()
    {
        return _currentLoggingLevel;
    }

    public static String getCurrentUser()
    {
        return _currentUser;
    }

    /**
     * Computed once per user and reset to null by setCurrentUser, so it follows the current user's
     * folder.
     */
    public static File getLogDirectory()
    {
        if (_logDirectory == null)
        {
            _logDirectory = getUserDirectory(getRootLogDirectory(), ActiveDirectoryName);
        }

        return _logDirectory;
    }

    /**
     * Fixed for the life of the process; it is not reset when the user changes.
     */
    public static File getRootLogDirectory()
    {
        if (_rootLogDirectory == null)
        {
            _rootLogDirectory = new File(Application.getDataDirectory(), LogsDirectoryName);
        }

        return _rootLogDirectory;
    }

    private static File getUserDirectory(File rootLogDirectory, final String directoryName)
    {
        String target = _currentUser;

        if (_currentUser.contains("\\"))
        {
            target = StringUtility.substringAfter(_currentUser, '\\');
        }

        File userDirectory = new File(getRootLogDirectory(), target);
        ensureDirectory(userDirectory);

        return new File(userDirectory, directoryName);
    }

    /**
     * Reads an attachments file written by writeAttachedFileEntry back into objects. A missing
     * path or a directory gives an empty list. Read errors propagate as IOException, and the
     * reader is closed in finally either way. No semaphore is taken.
     */
    public static List<LogEntryAttachment> getLogEntryAttachments(File attachmentsFile)
            throws IOException
    {
        List<LogEntryAttachment> attachments = new ArrayList<LogEntryAttachment>();

        BufferedReader reader = null;
        try
        {
            if (attachmentsFile.isFile() && attachmentsFile.exists())
            {
                reader = new BufferedReader(new FileReader(attachmentsFile));
                String s = reader.readLine();
                while (s != null)
                {
                    String[] fields = s.split("\t"); //$NON-NLS-1$
                    // String.split drops trailing empty strings, so a line whose last field is
                    // empty yields fewer than three fields and is skipped, like any other
                    // malformed line.
                    if (fields != null && fields.length == 3)
                    {
                        LogEntryAttachment attachment = new LogEntryAttachment();

                        // Field order matches writeAttachedFileEntry: id, original file name,
                        // stored attachment name.
                        attachment.setLogEntryId(fields[0]);
                        attachment.setAttachmentFileName(fields[2]);
                        attachment.setOriginalFileName(fields[1]);

                        attachments.add(attachment);
                    }
                    s = reader.readLine();
                }
            }
        }
        finally
        {
            // Close the attachments.txt file
            if (reader != null)
            {
                reader.close();
            }
        }

        return attachments;
    }

    public static int getMaxLogFileSize()
    {
        return _maxLogFileSize;
    }

    /**
     * A random UUID per entry, so ids stay distinct across archives and users.
     */
    private static String getNextLogEntryId()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Compares the file's length on disk in bytes with the limit. With the default of 200000,
     * archiving starts on the first write after the file passes 200000 bytes. Lines still held in
     * the BufferedWriter are not counted.
     */
    private static boolean isLogFileReadyToArchive()
    {
        // Get the current log directory
        File currentLogDirectory = getLogDirectory();
        if (currentLogDirectory != null && currentLogDirectory.exists())
        {
            // Check the length of the current log file
            File logFile = new File(currentLogDirectory, LogFileName);
            if (logFile.exists() && logFile.length() > getMaxLogFileSize())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Flattens the exception into one line: its toString with CR, LF and tab each replaced by four
     * spaces, then each stack frame as "    at ...", then the direct cause and its frames. Deeper
     * causes are not included. The same lock, attachment and archive steps follow as in
     * addLogEntry.
     */
    private static void logExceptionInternal(String eventSource, LogSeverity severity,
            Throwable exceptionName, String message, String[] attachedFileNames)
    {
        final boolean gotLock;
        try
        {
            gotLock = _mutex.tryAcquire(WaitTime, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // An interrupt is the one failure that leaves a trace, and it goes to logcat because
            // the file lock was never taken.
            writeToLogCat(eventSource, LogSeverity.Warning, "An error occurred while writing to the log.", e);
            return;
        }

        try
        {
            if (gotLock)
            {
                // Get an entry log message for the exception
                String exceptionMessage = exceptionName.toString();
                exceptionMessage = exceptionMessage.replace("\n", "    ").replace("\r", "    ")
                        .replace("\t", "    ");
                for (StackTraceElement e : exceptionName.getStackTrace())
                {
                    exceptionMessage += "    at " + e.toString(); //$NON-NLS-1$
                }

                if (exceptionName.getCause() != null)
                {
                    exceptionMessage += "    Caused by: " + exceptionName.getCause().toString(); //$NON-NLS-1$
                    for (StackTraceElement e2 : exceptionName.getCause().getStackTrace())
                    {
                        exceptionMessage += "    at " + e2.toString(); //$NON-NLS-1$
                    }
                }

                String entryId = null;

                // The flattened exception text reaches the file only when no message was given;
                // otherwise the line carries the caller's message alone.
                if (StringUtility.isNullOrEmpty(message))
                {
                    String entryMessage = String.format("Exception of type %s occurred: %s", //$NON-NLS-1$
                            exceptionName.getClass().getName(), exceptionMessage);
                    entryId = addLogEntryInternal(eventSource, severity, entryMessage, exceptionName);
                }
                else
                {
                    entryId = addLogEntryInternal(eventSource, severity, message, exceptionName);
                }

                // Process attached files for the log entry
                if (attachedFileNames != null && attachedFileNames.length != 0)
                {
                    processAttachments(entryId, attachedFileNames);
                }

                // Archive the log if necessary
                if (isLogFileReadyToArchive())
                {
                    archiveLogInternal();
                }
            }
        }
        finally
        {
            if (gotLock)
            {
                _mutex.release();
            }
        }
    }

    public static void logException(LogSeverity severity, Throwable exceptionName)
    {
        logException(severity, exceptionName, (String) null, (String[])null);
    }

    public static void logException(Throwable exceptionName)
    {
        logException(LogSeverity.Error, exceptionName);
    }

    public static void logException(String eventSource, LogSeverity severity,
            Throwable exceptionName)
    {
        logException(eventSource, severity, exceptionName, (String) null, (String[])null);
    }

    public static void logException(String eventSource, Throwable exceptionName)
    {
        logException(eventSource, LogSeverity.Error, exceptionName);
    }

    public static void logException(LogSeverity severity, Throwable exceptionName, String message)
    {
        logException(severity, exceptionName, message, (String[])null);
    }

    public static void logException(Throwable exceptionName, String message)
    {
        logException(LogSeverity.Error, exceptionName, message, (String[])null);
    }

    public static void logException(String eventSource, LogSeverity severity, Throwable exceptionName,
            String message)
    {
        logException(eventSource, severity, exceptionName, message, (String[])null);
    }

    public static void logException(String eventSource, Throwable exceptionName, String message)
    {
        logException(eventSource, LogSeverity.Error, exceptionName, message, (String[])null);
    }

    public static void logException(LogSeverity severity, Throwable exceptionName,
            String message, String attachedFileName)
    {
        logException(severity, exceptionName, message, new String[]
        {
            attachedFileName
        });
    }

    public static void logException(Throwable exceptionName, String message,
            String attachedFileName)
    {
        logException(LogSeverity.Error, exceptionName, message, new String[]
        {
            attachedFileName
        });
    }

    public static void logException(String eventSource, LogSeverity severity, Throwable exceptionName,
            String message, String attachedFileName)
    {
        logException(eventSource, severity, exceptionName, message, new String[]
        {
            attachedFileName
        });
    }

    public static void logException(String eventSource, Throwable exceptionName, String message,
            String attachedFileName)
    {
        logException(eventSource, LogSeverity.Error, exceptionName, message, new String[]
        {
            attachedFileName
        });
    }

    public static void logException(LogSeverity severity, Throwable exceptionName,
            String message, String[] attachedFileNames)
    {
        logException(null, severity, exceptionName, message, attachedFileNames);
    }

    public static void logException(String eventSource, LogSeverity severity,
            Throwable exceptionName, String message, String[] attachedFileNames)
    {
        // A null exception is rejected before the severity filter, so it fails even when the entry
        // would have been dropped.
        Guard.argumentNotNull(exceptionName, "exceptionName"); //$NON-NLS-1$
        if (severity.value() < _currentLoggingLevel.value())
        {
            // The severity of the log entry is below the current level so do not write it
            return;
        }

        logExceptionInternal(eventSource, severity, exceptionName, message, attachedFileNames);
    }

    /**
     * Returns null instead of throwing if the folder cannot be created or the file cannot be
     * opened. The FileWriter opens in append mode, so reopening after a user switch or archive
     * continues the existing file.
     */
    private static BufferedWriter openLogFile(String fileName)
    {
        BufferedWriter logFileWriter = null;

        try
        {
            // Check that the current log directory exists
            File logDirectory = getLogDirectory();
            if (!logDirectory.exists())
            {
                createLogDirectory();
            }

            // Check that the current log directory exists
            if (logDirectory.exists())
            {
                // Open the requested file for writing
                File logFile = new File(logDirectory, fileName);
                logFileWriter = new BufferedWriter(new FileWriter(logFile, true));
            }
        }
        catch (Throwable t)
        {
        }

        return logFileWriter;
    }

    /**
     * The stored name is the entry id plus a three-digit index, so index 2 gives "<id>.002". If
     * the copy fails, the IOException is swallowed and no attachments record is written.
     */
    private static void processAttachment(String entryId, final File attachedFile, int lineNo)
    {
        try
        {
            // Create a unique name for the attached file
            String fileName = String.format("%1$s.%2$03d", entryId, lineNo);

            // Copy the attached file into the log directory
            File destinationFile = new File(getLogDirectory(), fileName);
            FileUtility.copy(attachedFile, destinationFile);

            // Write a records in the attachments log file for the added file
            writeAttachedFileEntry(entryId, attachedFile.getName(), fileName);
        }
        catch (IOException e)
        {
        }
    }

    /**
     * The index is the position in the caller's array, so a skipped missing file leaves a gap in
     * the numbering rather than shifting the later names.
     */
    private static void processAttachments(String entryId, String[] attachedFileNames)
    {
        // Process the attached file names
        for (int i = 0; i < attachedFileNames.length; i++)
        {
            File attachedFile = new File(attachedFileNames[i]);
            if (attachedFile.exists())
                processAttachment(entryId, attachedFile, i);
        }
    }

    /**
     * Changes the threshold used by both the addLogEntry and logException filters.
     */
    public static void setCurrentLoggingLevel(LogSeverity currentLoggingLevel)
    {
        _currentLoggingLevel = currentLoggingLevel;
    }

    public static void setCurrentUser(String currentUser)
    {
        // Waits with no timeout, unlike the writers, so the switch cannot be skipped and cannot
        // run halfway through a write.
        _mutex.acquireUninterruptibly();
        try
        {
        // When the name is unchanged, nothing happens. A null argument never equals the stored
        // name, so it always closes the files and falls back to DefaultUser.
        if (!_currentUser.equals(currentUser))
        {
            // Close the log and attachments files
            closeFiles();

            // Force re-opening of the log and attachements files in the correct folder
            _archiveLogDirectory = null;
            _logDirectory = null;

            if (currentUser == null)
            {
                _currentUser = DefaultUser;
            }
            else
            {
                _currentUser = currentUser;
            }
        }
        }
        finally
        {
            _mutex.release();
        }
    }

    /**
     * Clamps into 25000..250000 bytes; for example, 10000 becomes 25000 and 300000 becomes 250000.
     */
    public static void setMaxLogFileSize(int value)
    {
        // Validate the max log file size
        if (value < MinimumLogSize)
        {
            value = MinimumLogSize;
        }
        if (value > MaximumLogSize)
        {
            value = MaximumLogSize;
        }

        // Store the new max log file size
        _maxLogFileSize = value;
    }

    private static void writeAttachedFileEntry(String entryId, String originalFileName, String attachmentName)
    {
        // Open the attached file log file if necessary
        if (_attachmentsFileWriter == null)
        {
            _attachmentsFileWriter = openLogFile(AttachmentsFileName);
        }

        // Same three-field tab layout that getLogEntryAttachments parses back.
        String attachmentEntry = String.format("%s\t%s\t%s", entryId, originalFileName, attachmentName);
        appendLineToFile(_attachmentsFileWriter, attachmentEntry);
    }

    /**
     * The eventSource and cause parameters are not used in the line written; only the id,
     * severity, timestamp and message are.
     */
    private static void writeLogEntry(String eventSource, String entryId,
            LogSeverity severity, String message, Throwable cause)
    {
        // Open the log file if necessary
        if (_logFileWriter == null)
        {
            _logFileWriter = openLogFile(LogFileName);
        }

        String logEntry = createLogEntry(entryId, severity, new DateTimeValue(),
                message);
        appendLineToFile(_logFileWriter, logEntry);
    }

    private static void writeToLogCat(String eventSource, LogSeverity severity,
            String message, Throwable cause)
    {
        String tag;
        // A null or empty source gives the plain tag; otherwise the tag is TagPrefix followed by
        // the source.
        if (StringUtility.isNullOrEmpty(eventSource))
            tag = _tag;
        else
            tag = TagPrefix + eventSource;

        // Information and StartUp go to info, Warning to warn, Error and Fatal to error, and every
        // other severity to debug.
        switch (severity)
        {
            case Information:
            case StartUp:
                Log.i(tag, message, cause);
                break;
            case Warning:
                Log.w(tag, message, cause);
                break;
            case Error:
            case Fatal:
                Log.e(tag, message, cause);
                break;
            default:
                Log.d(tag, message, cause);
                break;
        }
    }
}
