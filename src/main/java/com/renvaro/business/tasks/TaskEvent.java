/*
 * TaskEvent ties a task message to a local task id, a user name and an event id, and stores them
 * as one file whose name is built from the local task id and the shortened message name. Saving
 * turns the fields into JSON through the *ToJson helpers and writes it with
 * EncryptedDataSerialiser. Loading reads the first character of the file: '{' means plain JSON
 * text, anything else is decrypted first. Both load paths meet in loadFromJsonString, which
 * rebuilds the message tree through the jsonTo* helpers. The file path is set by the public
 * constructor or by get, and is changed by quarantine; equals and hashCode look only at the local
 * task id and the message name.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.R;
import com.renvaro.business.tasks.exceptions.FailedToLoadEventException;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.exceptions.FormatException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.AttachmentInfo;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.utilities.EventLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.json.JSONException;

/**
 * Represents a discrete 'event' which is associated with a Task
 */
public class TaskEvent {
    /**
     * Random for a new event; on load it comes from the JSON, and get replaces an Empty value with
     * a fresh random id.
     */
    private UUID _eventId;
    /**
     * Stays false for a new event until setIsCompletionEvent is called; on load it is read from
     * the required IsCompletionEvent key.
     */
    private boolean _isCompletionEvent;
    /**
     * Forms the first segment of the file name and is one of the two fields used by equals and
     * hashCode.
     */
    private UUID _localTaskId;
    private TaskMessage _message;
    private String _userName;

    /**
     * File path used to store the TaskEvent
     */
    private File _filePath;

    /**
     * Default file extension for TaskEvent files
     */
    public static final String FileExtension = "event";

    /**
     * Passes the message name through StringUtility.substringAfterLast with "." and formats the
     * result with the local task id, so _message and _localTaskId must both be set before this is
     * called.
     */
    private String getFileName() {
        String strFullMessageName = _message.getMessageName();
        String strMessageName = StringUtility.substringAfterLast(strFullMessageName, ".");

        return getFileName(_localTaskId, strMessageName);
    }

    /**
     * Tries the plain name first, then adds a counter that starts at 1 until no file with that
     * name exists. For example, if "<id>.Foo.event" exists, it tries "<id>.Foo.1.event", then
     * "<id>.Foo.2.event". No file is created here, so the name is only taken once a save writes
     * it.
     */
    private File getUniqueFilePath(File destinationFolder) {

        File fileNameCurrent = null;
        int iCount = 1;

        String fileName = getFileName();
        fileNameCurrent = new File(destinationFolder, fileName);

        while (fileNameCurrent.exists()) {
            fileName = getFileName(iCount);
            fileNameCurrent = new File(destinationFolder, fileName);
            iCount++;
        }

        return fileNameCurrent;
    }

    /**
     * Initializes a new instance of the TaskEvent class
     *
     * @param localTaskId Local identifier for the associated {@link Task}
     * @param message     Message associated with this event
     * @param userName    Name of the User associated with this TaskEvent
     */
    public TaskEvent(UUID localTaskId, TaskMessage message, String userName) {
        _eventId = UUID.randomUUID();
        _localTaskId = localTaskId;
        _message = message;
        // Must run after _localTaskId and _message are assigned, because building the file name
        // reads both of them.
        _filePath = getUniqueFilePath(TaskEventManager.getMessagesDirectory());
        _userName = userName;
    }

    /**
     * Initializes a new instance of the TaskEvent class
     */
    private TaskEvent() {
        // Prevents unintentional use of the no-params constructor
    }

    /**
     * Gives "<localTaskId>.<messageName>.event", which is the layout that
     * getMessageNameFromFileName and getTaskIdFromFileName take apart.
     */
    private static String getFileName(UUID localTaskId, String messageName) {
        return String.format("%1$s.%2$s.%3$s", localTaskId.toString(), messageName, FileExtension);
    }

    /**
     * Places the counter between the message name and the extension, so the message name stays the
     * second dot-separated segment.
     */
    private static String getFileName(UUID localTaskId, String messageName, int iAppend) {
        return String.format("%1$s.%2$s.%3$d.%4$s", localTaskId.toString(), messageName, iAppend, FileExtension);
    }

    private String getFileName(int iAppend) {
        String strFullMessageName = _message.getMessageName();
        String strMessageName = StringUtility.substringAfterLast(strFullMessageName, ".");

        return getFileName(_localTaskId, strMessageName, iAppend);
    }

    /**
     * Static form of the unique-path search; the message name is used as given and is not
     * shortened here.
     */
    public static File getUniqueFilePath(File destinationFolder, UUID localTaskId, String messageName) {

        File fileNameCurrent = null;
        int iCount = 1;

        String fileName = getFileName(localTaskId, messageName);
        fileNameCurrent = new File(destinationFolder, fileName);

        while (fileNameCurrent.exists()) {
            fileName = getFileName(localTaskId, messageName, iCount);
            fileNameCurrent = new File(destinationFolder, fileName);
            iCount++;
        }

        return fileNameCurrent;
    }

    /**
     * Null and empty arrays both become null, and jsonToByteArray turns a null or empty string
     * back into null, so an empty array comes back as null after a round trip.
     */
    private String byteArrayToJson(byte[] value) {

        if (value == null || value.length == 0) {
            return null;
        } else {
            return Base64.encodeToString(value, Base64.DEFAULT);
        }
    }

    /**
     * Joda's DateTime.toString gives ISO 8601 text, which jsonToDateTime reads back with
     * DateTime.parse.
     */
    private String dateTimeToJson(DateTime value) {
        if (value == null) {
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * Returns a new TaskEvent that represents the event file passed in
     *
     * @param eventFile File which contains a TaskEvent
     * @return Loaded TaskEvent
     * @throws FailedToLoadEventException Thrown if the file cannot be loaded
     */
    public static TaskEvent get(File eventFile) throws FailedToLoadEventException {
        try {
            TaskEvent result = null;

            // Only one character is read, which is enough to tell the two storage forms apart.
            String strHeader = peekHeader(eventFile, 1);
            // The pretty-printed JSON from saveToJsonString starts with '{'. An empty file leaves
            // the buffer holding '\0', so it goes down the encrypted path.
            if ("{".equals(strHeader)) {
                result = loadFromJsonFile(eventFile);
            } else {
                // Not plain JSON, so the file is loaded as encrypted data.
                result = loadFromEncryptedFile(eventFile);
            }

            // The loaders never set a path, so it is set here; delete, save and quarantine then
            // act on the file that was loaded.
            result._filePath = eventFile;

            // For a scheduled event saved without a local id, the message's task id is used
            // instead. If the file had no Message object, getIsTaskScheduled hits a null message,
            // and the catch below reports that as a load failure.
            if (result.getIsTaskScheduled()
                    && UUIDUtility.Empty.equals(result.getLocalTaskId())) {
                result.setLocalTaskId(result.getMessage().getTaskId());
            }
            // The new id exists only in memory until save is called again.
            if (UUIDUtility.Empty.equals(result.getEventId())) {
                result.setEventId(UUID.randomUUID());
            }

            return result;
        } catch (Throwable ex) {
            // Every Throwable, runtime errors included, is logged and then wrapped, so callers
            // only ever see FailedToLoadEventException.
            String strErrorMessage = ApplicationBase.getGlobalContext().getString(R.string.business_error_loading_event, ex.getMessage());
            EventLog.logException(ex, strErrorMessage);
            throw new FailedToLoadEventException(strErrorMessage, ex);
        }
    }

    /**
     * A task counts as scheduled when its message carries a task id other than UUIDUtility.Empty;
     * _message must not be null.
     */
    private boolean getIsTaskScheduled() {
        return !UUIDUtility.Empty.equals(_message.getTaskId());
    }

    /**
     * Extracts the name of the TaskMessage associated with this TaskEvent from the given file name
     *
     * @param eventFile File which contains a TaskEvent
     * @return TaskMessage Name
     */
    public static String getMessageNameFromFileName(File eventFile) {
        // The dot is escaped because split takes a regex. For example, "<id>.Foo.1.event" gives
        // ["<id>", "Foo", "1", "event"]; a UUID has hyphens and no dots, so segment 1 is always
        // the message name, with or without a counter.
        String[] nameSegments = eventFile.getName().split("\\.");

        if (nameSegments.length < 3) {
            throw new FormatException("The TaskEvent filename is not in the expected format");
        } else {
            return nameSegments[1];
        }
    }

    /**
     * Extracts the local ID of a Task associated with this TaskEvent from the given file name
     *
     * @param eventFile File which contains a TaskEvent
     * @return Local ID for the associated Task
     */
    public static UUID getTaskIdFromFileName(File eventFile) {
        // The text before the first remaining '.' is parsed as the UUID, and UUID.fromString
        // throws IllegalArgumentException if that text is not a valid id.
        String filename = FileUtility.getNameWithoutExtension(eventFile);

        if (!filename.contains(".")) {
            throw new FormatException("The TaskEvent filename is not in the expected format");
        }

        String idString = StringUtility.substringBefore(filename, '.');
        return UUID.fromString(idString);
    }

    private static byte[] jsonToByteArray(JSONObject json, String name) throws JSONException {

        // Android's isNull is true both for a missing key and for JSON null, so either one yields
        // null here.
        String encodedValue = json.isNull(name) ? null : json.getString(name);

        if (StringUtility.isNullOrEmpty(encodedValue)) {
            return null;
        } else {
            return Base64.decode(encodedValue, Base64.DEFAULT);
        }
    }

    private static DateTime jsonToDateTime(JSONObject json, String name) throws JSONException {

        String dateTimeString = json.isNull(name) ? null : json.getString(name);
        if (StringUtility.isNullOrEmpty(dateTimeString)) {
            return null;
        } else {
            return DateTime.parse(dateTimeString);
        }
    }

    /**
     * defaultIndex is the number of attachments already read, so it is used as the index when
     * "Index" is missing or cannot be read as an int.
     */
    private static AttachmentInfo jsonToTaskAttachment(JSONObject json, int defaultIndex) throws JSONException {
        AttachmentInfo taskAttachment = new AttachmentInfo();

        taskAttachment.setContent(jsonToByteArray(json, "Content"));

        int taskIndex;
        try {
            // getInt throws when the key is missing or the value cannot be turned into an int; the
            // catch below then uses the fallback.
            taskIndex = json.getInt("Index");
            taskAttachment.setIndex(taskIndex);
        } catch (Exception ex) {
            taskAttachment.setIndex(defaultIndex);
        }

        return taskAttachment;
    }

    private static Collection<AttachmentInfo> jsonToTaskAttachmentCollection(JSONObject json, String name) throws JSONException {

        ArrayList<AttachmentInfo> taskAttachments = new ArrayList<AttachmentInfo>();

        // A missing key or a value that is not an array gives an empty list, so this method never
        // returns null.
        JSONArray jsonAttachments = json.optJSONArray(name);
        if (jsonAttachments != null) {
            for (int iIndex = 0; iIndex < jsonAttachments.length(); iIndex++) {

                JSONObject jsonAttachement = jsonAttachments.optJSONObject(iIndex);

                // Entries that are not objects are skipped and do not advance the fallback index.
                // For example, in [obj, 5, obj without Index] the second object gets index 1.
                if (jsonAttachement != null) {
                    AttachmentInfo taskAttachment = jsonToTaskAttachment(jsonAttachement, taskAttachments.size());
                    taskAttachments.add(taskAttachment);
                }
            }
        }
        return taskAttachments;
    }

    private static TaskData jsonToTaskData(JSONObject json, String name) throws JSONException {
        TaskData taskData = null;

        JSONObject jsonTaskData = json.optJSONObject(name);
        if (jsonTaskData != null) {
            taskData = new TaskData();

            taskData.setAttachments(jsonToTaskAttachmentCollection(jsonTaskData, "Attachments"));
            // getBoolean throws when Compressed is missing, which makes the whole load fail.
            taskData.setCompressed(jsonTaskData.getBoolean("Compressed"));
            taskData.setContent(jsonToByteArray(jsonTaskData, "Content"));
            // The stored TaskDataFormat value is read. A missing value gives Json.
            String strFormat = jsonTaskData.isNull("TaskDataFormat") ? null : jsonTaskData.getString("TaskDataFormat");
            // valueOf throws IllegalArgumentException for a name that matches no TaskDataFormat
            // constant.
            taskData.setFormat(StringUtility.isNullOrEmpty(strFormat) ? TaskDataFormat.Json : TaskDataFormat.valueOf(strFormat));
        }
        return taskData;
    }

    private static TaskMessage jsonToTaskMessage(JSONObject json, String name) throws JSONException {
        TaskMessage taskMessage = null;

        JSONObject jsonTaskMessage = json.optJSONObject(name);
        if (jsonTaskMessage != null) {
            taskMessage = new TaskMessage();

            String messageName = jsonTaskMessage.isNull("MessageName") ? null : jsonTaskMessage.getString("MessageName");

            taskMessage.setMessageName(messageName);
            taskMessage.setSentAt(jsonToDateTime(jsonTaskMessage, "SentAt"));
            taskMessage.setTaskData(jsonToTaskData(jsonTaskMessage, "TaskData"));
            // A missing TaskId becomes UUIDUtility.Empty, which marks the event as unscheduled.
            taskMessage.setTaskId(jsonToUUID(jsonTaskMessage, "TaskId"));
        }

        return taskMessage;
    }

    /**
     * Returns UUIDUtility.Empty, not null, for a missing, null or empty value, so callers compare
     * against Empty rather than null.
     */
    private static UUID jsonToUUID(JSONObject json, String name) throws JSONException {
        String uuidString = json.isNull(name) ? null : json.getString(name);

        if (StringUtility.isNullOrEmpty(uuidString)) {
            return UUIDUtility.Empty;
        } else {
            return UUID.fromString(uuidString);
        }
    }

    private static TaskEvent loadFromEncryptedFile(File eventFile)
            throws AuthenticationException,
            EncryptionUnavailableException,
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            ShortBufferException, JSONException {
        // Gives back the decrypted JSON text; any of the checked exceptions declared above end up
        // in the catch in get.
        String json = EncryptedDataSerialiser.load(eventFile);

        return loadFromJsonString(json);
    }

    private static TaskEvent loadFromJsonFile(File eventFile) throws IOException, JSONException {

        String json = FileUtility.readAllText(eventFile);

        return loadFromJsonString(json);
    }

    private static TaskEvent loadFromJsonString(String json) throws IOException, JSONException {

        // The application's shared mapper parses the text into the JSONObject that the jsonTo*
        // helpers read.
        JSONObject message = ApplicationBase.getJSONMapper().readValue(json, JSONObject.class);

        TaskEvent taskEvent = new TaskEvent();

        taskEvent.setEventId(jsonToUUID(message, "EventId"));
        // getBoolean and getString throw on a missing key, so IsCompletionEvent and UserName are
        // required, while the id keys may be left out.
        taskEvent.setIsCompletionEvent(message.getBoolean("IsCompletionEvent"));
        taskEvent.setLocalTaskId(jsonToUUID(message, "LocalTaskId"));
        taskEvent.setMessage(jsonToTaskMessage(message, "Message"));
        taskEvent.setUserName(message.getString("UserName"));

        return taskEvent;
    }

    /**
     * Reads with the platform default charset. read may fill fewer than count characters, and any
     * slot it leaves keeps '\0'.
     */
    private static String peekHeader(File eventFile, int count) throws IOException {
        Reader reader = new FileReader(eventFile);
        try {

            char[] headerChars = new char[count];

            reader.read(headerChars);

            return new String(headerChars);
        } finally {
            // Closing in finally releases the file handle even when read throws.
            reader.close();
        }
    }

    private void saveToEncryptedFile() throws JSONException, IOException {
        String json = saveToJsonString();

        // Writes over whatever is at _filePath; the path itself was chosen earlier by the
        // constructor, get or quarantine.
        EncryptedDataSerialiser.save(json, _filePath);
    }

    private void saveToJsonFile() throws IOException, JSONException {

        // Creates the file first if it does not exist, then writes the JSON text into it.
        if (!_filePath.exists()) {
            _filePath.createNewFile();
        }

        String json = saveToJsonString();

        FileUtility.writeAllText(_filePath, json);
    }

    private String saveToJsonString() throws JSONException, IOException {

        JSONObject taskEvent = new JSONObject();

        // The keys match the ones loadFromJsonString reads, so a saved event loads back with the
        // same fields.
        taskEvent.put("EventId", getEventId().toString());
        taskEvent.put("IsCompletionEvent", getIsCompletionEvent());
        taskEvent.put("LocalTaskId", getLocalTaskId().toString());
        taskEvent.put("Message", taskMessageToJson());
        taskEvent.put("UserName", getUserName());

        return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(taskEvent);
    }

    private JSONArray taskAttachmentCollectionToJson(Collection<AttachmentInfo> attachments) throws JSONException {

        // An empty or null collection becomes null, so no array is stored. On load, optJSONArray
        // then gives an empty list, not null.
        if (attachments == null || attachments.size() == 0) {
            return null;
        } else {

            JSONArray array = new JSONArray();

            int index = 0;

            for (AttachmentInfo i : attachments) {
                // The array position is only a counter; the stored "Index" comes from each
                // attachment, and the loader prefers that value.
                int i_index = index++;
                JSONObject object = taskAttachmentToJson(i);
                // A null attachment gives a null entry, which the loader skips because
                // optJSONObject returns null for it.
                array.put(i_index, object);
            }

            return array;
        }
    }

    private JSONObject taskAttachmentToJson(AttachmentInfo taskAttachment) throws JSONException {
        if (taskAttachment == null) {
            return null;
        } else {
            JSONObject object = new JSONObject();
            object.put("Content", byteArrayToJson(taskAttachment.getContent()));
            object.put("Index", taskAttachment.getIndex());
            return object;
        }
    }

    private JSONObject taskDataToJson(TaskData taskData) throws JSONException {
        if (taskData == null) {
            return null;
        } else {
            JSONObject object = new JSONObject();
            object.put("Attachments", taskAttachmentCollectionToJson(taskData.getAttachments()));
            object.put("Compressed", taskData.getCompressed());
            object.put("Content", byteArrayToJson(taskData.getContent()));
            // The format must not be null, since its name() is stored; the loader turns it back
            // into the enum with valueOf.
            object.put("TaskDataFormat", taskData.getFormat().name());
            return object;
        }
    }

    private JSONObject taskMessageToJson() throws JSONException {
        if (_message == null) {
            return null;
        } else {
            JSONObject object = new JSONObject();
            object.put("MessageName", _message.getMessageName());
            object.put("SentAt", dateTimeToJson(_message.getSentAt()));
            object.put("TaskData", taskDataToJson(_message.getTaskData()));
            // The task id must not be null; unscheduled messages carry UUIDUtility.Empty, which is
            // stored as text.
            object.put("TaskId", _message.getTaskId().toString());
            return object;
        }
    }

    /**
     * Deletes the stored file for this TaskEvent
     */
    public void delete() {
        // Nothing happens if the file is already gone, and the boolean result of delete is not
        // checked.
        if (_filePath.exists()) {
            _filePath.delete();
        }
    }

    /**
     * Event id, user name and completion flag play no part, so two separate events for the same
     * task and message name are equal. This event's message must not be null.
     */
    @Override
    public boolean equals(Object other) {

        boolean result = false;

        if (other != null && other instanceof TaskEvent) {
            TaskEvent otherEvent = (TaskEvent) other;

            if (_localTaskId.equals(otherEvent.getLocalTaskId())) {
                if (otherEvent.getMessage() != null) {
                    if (_message.getMessageName().equals(otherEvent.getMessage().getMessageName())) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gets the identifier of this TaskEvent
     *
     * @return Event ID
     */
    public UUID getEventId() {
        return _eventId;
    }

    /**
     * Gets a value indicating whether this TaskEvent signals that a Task is complete.
     *
     * @return Whether this TaskEvent signals that a Task is complete
     */
    public boolean getIsCompletionEvent() {
        return _isCompletionEvent;
    }

    /**
     * Gets the local ID of the Task associated with this TaskEvent
     *
     * @return Local Task ID
     */
    public UUID getLocalTaskId() {
        return _localTaskId;
    }

    /**
     * Gets the Message associated with this TaskEvent
     *
     * @return TaskMessage associated with this Event
     */
    public TaskMessage getMessage() {
        return _message;
    }

    /**
     * Gets the name of the User associated with this TaskEvent
     *
     * @return Local username of the associated User
     */
    public String getUserName() {
        return _userName;
    }

    /**
     * Uses the same two fields as equals, so equal events give the same hash.
     */
    @Override
    public int hashCode() {
        return (_localTaskId.hashCode() ^ _message.getMessageName().hashCode());
    }

    /**
     * Moves the TaskEvent to the quarantine folder and raises an exception if unable to do so
     *
     * @throws FailedToSaveEventException Thrown if unable to do so
     */
    public void quarantine() throws FailedToSaveEventException {
        // mkdir creates only the last folder level, so the parent of the quarantine directory must
        // already exist.
        if (!TaskEventQueue.getQuarantineDirectory().exists()) {
            TaskEventQueue.getQuarantineDirectory().mkdir();
        }

        // Uses the same counter scheme as the constructor, so a clash with a file already in
        // quarantine gets a numbered name.
        File newFilePath = getUniqueFilePath(TaskEventQueue.getQuarantineDirectory());
        boolean result = _filePath.renameTo(newFilePath);

        // If the rename fails, _filePath is left unchanged, so the object still points at the
        // original file.
        if (!result) {
            String strMessage = ApplicationBase.getGlobalContext().getString(R.string.business_quarantine_event_failed, toString());
            EventLog.addLogEntry(LogSeverity.Error, strMessage);
            throw new FailedToSaveEventException(strMessage);
        } else {
            _filePath = newFilePath;
        }
    }

    /**
     * Persist the current TaskEvent to the appropriate folder
     */
    public void save() throws FailedToSaveEventException {
        try {
            saveToEncryptedFile();
        } catch (Throwable ex) {
            // The log entry names the event through toString, while the thrown exception carries
            // the message of the underlying cause.
            EventLog.logException(ex, ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event, toString()));
            throw new FailedToSaveEventException(ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event, ex.getMessage()), ex);
        }
    }

    /**
     * Sets the identifier for this TaskEvent
     *
     * @param eventId Event ID
     */
    public void setEventId(UUID eventId) {
        _eventId = eventId;
    }

    /**
     * Sets whether this TaskEvent signals that a Task is complete
     *
     * @param isCompletionEvent Whether this TaskEvent signals that the associated Task is complete
     */
    public void setIsCompletionEvent(boolean isCompletionEvent) {
        _isCompletionEvent = isCompletionEvent;
    }

    /**
     * Sets the local ID of the Task associated with this TaskEvent
     *
     * @param localTaskId Local ID of the associated Task
     */
    public void setLocalTaskId(UUID localTaskId) {
        _localTaskId = localTaskId;
    }

    /**
     * Sets the Message associated with this TaskEvent
     *
     * @param taskMessage Associated Task message
     */
    public void setMessage(TaskMessage taskMessage) {
        _message = taskMessage;
    }

    /**
     * Sets the name of the User associated with this TaskEvent
     *
     * @param userName Username of the associated User
     */
    public void setUserName(String userName) {
        _userName = userName;
    }

    @Override
    public String toString() {
        // A scheduled event prints "<taskId> <messageName>"; otherwise a localized string is built
        // around the message name. Both branches need a message that is not null.
        if (getIsTaskScheduled()) {
            return String.format("%1$s %2$s", getMessage().getTaskId().toString(), getMessage().getMessageName());
        } else {
            return ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task_event, getMessage().getMessageName());
        }
    }
}
