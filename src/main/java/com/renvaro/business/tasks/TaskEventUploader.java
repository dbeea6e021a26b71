/*
 * Sends a task event's data to the server in numbered blocks and keeps upload progress in one JSON
 * file, so an interrupted upload can resume. The static get method loads that file when it
 * describes the same event, and otherwise creates a fresh uploader and saves it. The upload method
 * sends each remaining block through CommsScheduler, saving after every acknowledged block. Known
 * service faults either rewind one block or mark the upload finished, and any other failure
 * deletes the progress file. cancel reaches the in-flight request from another thread through a
 * lock shared with upload.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.comms.CommsRequest;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.UploadTaskEventCommsRequest;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.utilities.EventLog;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;

public class TaskEventUploader implements Closeable {
    // region Fields

    private static File _filePath;

    /**
     * Upper bound used to decide how many blocks the data needs; block sizes are then spread
     * evenly rather than filled to this length.
     */
    private final static int _maxBlockLength = 32 * 1024;

    private static final String _tag = "TaskEventUploader";

    /**
     * Makes close idempotent, so a second call does not close the request again.
     */
    private boolean _closed = false;

    /**
     * Set by calculateBlockSizes together with _blockSize and _finalBlockSize; the three values
     * must stay consistent with _bytesToSend.
     */
    private int _blockCount;

    private int _blockSize;

    private int _bytesToSend;

    /**
     * Index of the next block to send, persisted by save; when it equals _blockCount the upload is
     * complete.
     */
    private int _currentBlockIndex;

    /**
     * Not written to the progress file; get restores it from the event after loading.
     */
    private byte[] _data;

    private TaskDataFormat _dataFormat;

    private UUID _eventId;

    private int _finalBlockSize;

    private boolean _isCompletionEvent;

    private boolean _isDataCompressed;

    private UUID _localTaskId;

    private String _messageName;

    private DateTime _sentAt;

    private UUID _taskId;

    private String _userName;

    /**
     * Guards _commsRequest between upload, which creates and clears it, and cancel, which may run
     * on another thread.
     */
    private Object _lockObject = new Object();

    /**
     * Non-null only while upload is running, so cancel and close act on nothing outside that
     * window.
     */
    private CommsRequest _commsRequest;

    private TaskEvent _taskEvent;

    /**
     * Together with _canRetry, _succeeded and _cancelled, this records the outcome of the last
     * upload call for the caller to read.
     */
    private Throwable _exception;

    private boolean _succeeded;

    private boolean _cancelled;

    private boolean _canRetry;

    // endregion

    // region Properties

    public int getBlockCount() {
        return _blockCount;
    }

    public void setBlockCount(int value) {
        _blockCount = value;
    }

    public int getBlockSize() {
        return _blockSize;
    }

    public void setBlockSize(int value) {
        _blockSize = value;
    }

    public int getBytesToSend() {
        return _bytesToSend;
    }

    public void setBytesToSend(int value) {
        _bytesToSend = value;
    }

    public boolean getCanRetry() {
        return _canRetry;
    }

    public boolean getCancelled() {
        return _cancelled;
    }

    public int getCurrentBlockIndex() {
        return _currentBlockIndex;
    }

    public void setCurrentBlockIndex(int value) {
        _currentBlockIndex = value;
    }

    public TaskDataFormat getDataFormat() {
        return _dataFormat;
    }

    public void setDataFormat(TaskDataFormat value) {
        _dataFormat = value;
    }

    public UUID getEventId() {
        return _eventId;
    }

    public void setEventId(UUID value) {
        _eventId = value;
    }

    public Throwable getException() {
        return _exception;
    }

    public int getFinalBlockSize() {
        return _finalBlockSize;
    }

    public void setFinalBlockSize(int value) {
        _finalBlockSize = value;
    }

    public boolean getIsCompletionEvent() {
        return _isCompletionEvent;
    }

    public void setIsCompletionEvent(boolean value) {
        _isCompletionEvent = value;
    }

    public boolean getIsDataCompressed() {
        return _isDataCompressed;
    }

    public void setIsDataCompressed(boolean value) {
        _isDataCompressed = value;
    }

    /**
     * A task counts as scheduled when its server task id differs from UUIDUtility.Empty; toString
     * uses this to pick its wording.
     */
    public boolean getIsTaskScheduled() {
        return !UUIDUtility.Empty.equals(_taskId);
    }

    public UUID getLocalTaskId() {
        return _localTaskId;
    }

    public void setLocalTaskId(UUID value) {
        _localTaskId = value;
    }

    public String getMessageName() {
        return _messageName;
    }

    public void setMessageName(String value) {
        _messageName = value;
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    public void setSentAt(DateTime value) {
        _sentAt = value;
    }

    public boolean getSucceeded() {
        return _succeeded;
    }

    public UUID getTaskId() {
        return _taskId;
    }

    public void setTaskId(UUID value) {
        _taskId = value;
    }

    // endregion

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String value) {
        _userName = value;
    }

    // region Constructors

    public TaskEventUploader() {
    }

    /**
     * Copies identity and payload from the event into a new uploader that starts at block 0, since
     * _currentBlockIndex keeps its default of zero.
     */
    private TaskEventUploader(TaskEvent taskEvent) {
        _taskEvent = taskEvent;

        setLocalTaskId(taskEvent.getLocalTaskId());
        setTaskId(taskEvent.getMessage().getTaskId());
        setMessageName(taskEvent.getMessage().getMessageName());
        setEventId(taskEvent.getEventId());
        setSentAt(taskEvent.getMessage().getSentAt());
        setIsDataCompressed(taskEvent.getMessage().getTaskData().getCompressed());
        _data = taskEvent.getMessage().getTaskData().getContent();
        setDataFormat(taskEvent.getMessage().getTaskData().getFormat());
        setBytesToSend(_data.length);
        setIsCompletionEvent(taskEvent.getIsCompletionEvent());
        setUserName(taskEvent.getUserName());

        // Must run last, because it reads _bytesToSend, which is set from the data length above.
        calculateBlockSizes();
    }

    // endregion

    private void calculateBlockSizes() {
        // Example: 70000 bytes gives 70000 / 32768 = 2 with a remainder, so 3 blocks of 23333
        // bytes, with the final block taking 70000 - 2 * 23333 = 23334.
        int bytesToSend = _bytesToSend;
        _blockCount = bytesToSend / _maxBlockLength;
        if ((bytesToSend % _maxBlockLength) > 0) {
            _blockCount++;
            _blockSize = (bytesToSend / _blockCount);
            _finalBlockSize = (bytesToSend - (_blockSize * (_blockCount - 1)));
        } else {
            // Exact multiples use full-length blocks, for example 65536 bytes gives 2 blocks of
            // 32768. Zero bytes also lands here with a block count of 0, so upload sends nothing.
            _blockSize = _maxBlockLength;
            _finalBlockSize = _maxBlockLength;
        }
    }

    /**
     * Removes the shared progress file, so the next get starts a fresh upload for its event.
     */
    private void delete() {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++delete()");

        File fileFullPath = getFilePath();
        fileFullPath.delete();
    }

    /**
     * Returns an uploader for the event, resuming saved progress when the file matches the event
     * and otherwise writing a new progress file. Callers then call upload.
     */
    public static TaskEventUploader get(TaskEvent taskEvent) {
        EventLog.addLogEntry(_tag,
                LogSeverity.Trace,
                String.format("++get(TaskEvent: MessageName=%1$s)",
                        taskEvent.getMessage().getMappingName()));

        TaskEventUploader taskEventUploader;

        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload in blocks is supported");

        // Only one progress file exists for all uploads, so a file left by another event must be
        // detected below.
        if (getFilePath().exists()) {
            try {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Loading from existing file: %1$s", getFilePath()));
                taskEventUploader = load(getFilePath());

                // Only progress is persisted, not the content, so the bytes are taken again from
                // the event. Unless the length has changed, the saved CurrentBlockIndex is kept,
                // so the upload resumes at the next unsent block.
                taskEventUploader._data = taskEvent.getMessage().getTaskData().getContent();

                if (taskEventUploader.getBytesToSend() != taskEventUploader._data.length) {
                    EventLog.addLogEntry(_tag, LogSeverity.Warning,
                            "Size of data in file differs from stated size, expected: " + taskEventUploader.getBytesToSend() + ", actual: " + taskEventUploader._data.length);

                    // A changed length recalculates the block layout and restarts the upload from
                    // block 0 against the new layout.
                    taskEventUploader.setBytesToSend(taskEventUploader._data.length);

                    // recalculate block sizes now we have an accurate size for our data set
                    taskEventUploader.calculateBlockSizes();
                    taskEventUploader.setCurrentBlockIndex(0);
                }

                // Only the local task id and message name are compared; the event id is not. A
                // mismatch discards the saved progress by overwriting the file.
                if (!taskEventUploader.getLocalTaskId().equals(taskEvent.getLocalTaskId())
                        || (StringUtility.compare(
                        taskEventUploader.getMessageName(),
                        taskEvent.getMessage().getMessageName(),
                        true) != 0)) {
                    EventLog.addLogEntry(_tag, LogSeverity.Error, String.format("Unexpected Task Event Upload. Expected %1$s.%2$s, actual was %3$s.%4$s",
                            taskEvent.getLocalTaskId(),
                            taskEvent.getMessage().getMessageName(),
                            taskEventUploader.getLocalTaskId(),
                            taskEventUploader.getMessageName()));

                    // replace the saved upload with one for this event
                    taskEventUploader = new TaskEventUploader(taskEvent);
                    taskEventUploader.save();
                }
            } catch (Exception ex) {
                // Any failure in the block above lands here, including unreadable JSON, a missing
                // key, an unknown DataFormat name or a null saved LocalTaskId.
                EventLog.logException(_tag, ex, "Error loading TaskEventUploader");

                // fallback if the save file is invalid
                taskEventUploader = new TaskEventUploader(taskEvent);
                taskEventUploader.save();
            }
        } else {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Creating new TaskEventUploader");

            taskEventUploader = new TaskEventUploader(taskEvent);
            taskEventUploader.save();
        }
        return taskEventUploader;
    }

    /**
     * The path is computed once and cached statically, so every uploader reads and writes the same
     * file in the messages directory.
     */
    private static File getFilePath() {
        if (_filePath == null) {
            _filePath = new File(TaskEventManager.getMessagesDirectory(), "upload.xml");
        }
        return _filePath;
    }

    /**
     * Returns true when the failure has been dealt with and the upload loop should continue.
     * Returns false when upload must stop and delete its progress.
     */
    private boolean handleServiceFaults() {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++handleServiceFaults()");

        if (_exception instanceof ServiceFaultException) {
            ServiceFaultException serviceFaultException = (ServiceFaultException) _exception;

            if (serviceFaultException.getFault().getErrorCode() == 58011) {
                EventLog.logException(serviceFaultException);

                // step back one block and resend from there
                _currentBlockIndex--;
                // Persists the rewound index so that a restart also resends from the earlier
                // block.
                save();

                return true;
            } else if (serviceFaultException.getFault().getErrorCode() == 58000) {
                EventLog.addLogEntry(LogSeverity.Warning,
                        "Failed to send task event data because task was unknown; error has been ignored");

                // Setting the index to the block count ends the loop, and the finally block in
                // upload then reports success and deletes the progress file.
                _currentBlockIndex = _blockCount;

                return true;
            } else if (serviceFaultException.getFault().getErrorCode() == 58003) {
                EventLog.addLogEntry(LogSeverity.Warning,
                        "The task event has already been received");

                _currentBlockIndex = _blockCount;

                // The finally block in upload deletes the file again; deleting an absent file has
                // no further effect here.
                this.delete();

                return true;
            }
        }
        // Any other exception, or no exception at all, is left for upload to treat as an unhandled
        // failure.
        return false;
    }

    /**
     * The file is parsed with the application's JSON mapper, and its raw contents are logged at
     * trace level before the fields are read.
     */
    private static TaskEventUploader load(File filePath) throws IOException, JSONException {
        EventLog.addLogEntry(_tag, LogSeverity.Trace,
                String.format("Loading task event from file %1$s", filePath.getAbsolutePath()));

        String contents = FileUtility.readAllText(filePath);
        JSONObject json = ApplicationBase.getJSONMapper().readValue(contents, JSONObject.class);
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("File content: %1$s", contents));
        return loadFromJson(json);
    }

    /**
     * org.json getInt, getString and getBoolean throw JSONException for missing keys, so a partial
     * file fails the whole load.
     */
    private static TaskEventUploader loadFromJson(JSONObject json) throws JSONException {
        TaskEventUploader rtnVal = new TaskEventUploader();

        rtnVal.setBlockCount(json.getInt("BlockCount"));
        rtnVal.setBlockSize(json.getInt("BlockSize"));
        rtnVal.setBytesToSend(json.getInt("BytesToSend"));
        rtnVal.setCurrentBlockIndex(json.getInt("CurrentBlockIndex"));
        rtnVal.setDataFormat(TaskDataFormat.valueOf(json.getString("DataFormat")));
        rtnVal.setEventId(UUIDUtility.fromJson(json, "EventId"));

        rtnVal.setFinalBlockSize(json.getInt("FinalBlockSize"));
        rtnVal.setIsCompletionEvent(json.getBoolean("IsCompletionEvent"));
        rtnVal.setIsDataCompressed(json.getBoolean("IsDataCompressed"));
        rtnVal.setLocalTaskId(UUIDUtility.fromJson(json, "LocalTaskId"));
        rtnVal.setMessageName(json.isNull("MessageName") ? null : json.getString("MessageName"));

        // The pattern must match the one used in saveToJson, otherwise the saved SentAt cannot be
        // parsed back.
        rtnVal.setSentAt(DateTimeUtility.fromJson(json, "SentAt", "yyyy/MM/dd HH:mm:ss"));
        rtnVal.setTaskId(UUIDUtility.fromJson(json, "TaskId"));

        rtnVal.setUserName(json.getString("UserName"));

        return rtnVal;
    }

    /**
     * Failures are logged and swallowed, so a lost save only means a later resume starts from an
     * earlier block.
     */
    private void save() {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++save()");

        try {
            String jsonString = saveToJson();

            File f = getFilePath();

            if (!f.exists()) {
                f.createNewFile();
            }
            FileUtility.writeAllText(getFilePath(), jsonString);
        } catch (Exception ex) {
            EventLog.logException(ex,
                    ApplicationBase.getGlobalContext().getString(R.string.business_error_saving_event_update,
                            this.toString()));
        }

    }

    /**
     * Writes the same keys that loadFromJson reads. The data bytes are deliberately absent,
     * because get takes them from the event again.
     */
    private String saveToJson() throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put("BlockCount", getBlockCount());
        json.put("BlockSize", getBlockSize());
        json.put("BytesToSend", getBytesToSend());
        json.put("CurrentBlockIndex", getCurrentBlockIndex());
        json.put("DataFormat", getDataFormat().name());
        json.put("EventId", getEventId());
        json.put("FinalBlockSize", getFinalBlockSize());
        json.put("IsCompletionEvent", getIsCompletionEvent());
        json.put("IsDataCompressed", getIsDataCompressed());
        json.put("LocalTaskId", getLocalTaskId().toString());
        json.put("MessageName", getMessageName());
        // The pattern keeps whole seconds only, so any milliseconds in SentAt are lost across a
        // save and load.
        json.put("SentAt", getSentAt().toString("yyyy/MM/dd HH:mm:ss"));
        json.put("TaskId", getTaskId().toString());
        json.put("UserName", getUserName());

        return ApplicationBase.getJSONMapper().writerWithDefaultPrettyPrinter().writeValueAsString(json);
    }

    // region Upload Methods

    public void cancel() {
        // Cancels the block currently being sent, if any. Whether upload then sees the request as
        // cancelled depends on the request itself.
        synchronized (_lockObject) {
            CommsRequest commsRequest = this._commsRequest;

            if (commsRequest != null) {
                commsRequest.cancel();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Not synchronized on _lockObject, unlike upload and cancel.
        if (!_closed) {
            if (_commsRequest != null) {
                _commsRequest.close();
                _commsRequest = null;
            }
            _closed = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean rtnVal = false;
        if ((obj != null) && (obj instanceof TaskEventUploader)) {
            TaskEventUploader other = (TaskEventUploader) obj;

            // Equality uses the same identity as get: the local task id plus the message name. The
            // other uploader's message name must be non-null.
            rtnVal = (getLocalTaskId().equals(other.getLocalTaskId())
                    && (other.getMessageName() != null)
                    && other.getMessageName().equals(getMessageName()));
        }
        return rtnVal;
    }

    @Override
    public int hashCode() {
        // Combines the same two values as equals, treating a null message name as 0, so equal
        // uploaders share a hash code.
        return getLocalTaskId().hashCode() ^ (getMessageName() == null ? 0 : getMessageName().hashCode());
    }

    @Override
    public String toString() {
        // A scheduled task is identified by its server task id, and an unscheduled one by its
        // local task id.
        if (this.getIsTaskScheduled()) {
            return String.format("%1$s event (Id = %2$s) for scheduled task %3$s",
                    this._messageName,
                    this._eventId.toString(),
                    this._taskId.toString());
        } else {
            return String.format("%1$s event (Id = %2$s) for unscheduled task %3$s",
                    this._messageName,
                    this._eventId.toString(),
                    this._localTaskId.toString());
        }
    }

    /**
     * Sends blocks from _currentBlockIndex onward and leaves the outcome in _succeeded,
     * _cancelled, _canRetry and _exception. Because progress is saved per block, a later get for
     * the same event resumes where this call stopped.
     */
    public void upload() {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "++upload()");

        try {
            UploadTaskEventCommsRequest taskEventCommsRequest;

            // Publishing the request under the lock lets cancel reach it while the loop runs.
            synchronized (_lockObject) {
                taskEventCommsRequest = new UploadTaskEventCommsRequest(this, this.getUserName());
                _commsRequest = taskEventCommsRequest;
            }

            _succeeded = false;

            // On a resumed upload the loop starts at the saved index, not at block 0.
            while (_currentBlockIndex < _blockCount) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Uploading block %1$d of %2$d", _currentBlockIndex + 1, _blockCount));

                // Offset is index times block size, and only the last block uses _finalBlockSize.
                // For example, with 70000 bytes, block index 2 covers offset 46666 for 23334
                // bytes, ending exactly at 70000.
                taskEventCommsRequest.setData(_data,
                        (_currentBlockIndex * _blockSize),
                        (_currentBlockIndex < (_blockCount - 1) ? _blockSize : _finalBlockSize));

                CommsScheduler.Instance.send(taskEventCommsRequest);

                // The outcome is read right after send returns, so the loop sends one block at a
                // time.
                if (taskEventCommsRequest.getSucceeded()) {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload of block succeeded");

                    _currentBlockIndex++;

                    // Saving after each acknowledged block is what allows a resume at the next
                    // unsent block.
                    save();
                } else if (taskEventCommsRequest.getCancelled()) {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace, "Upload of block cancelled");

                    // The progress file is kept, so a later get for this event continues from the
                    // current block.
                    _cancelled = true;

                    break;
                } else {
                    // Recorded before fault handling, so the caller still sees _canRetry after an
                    // unhandled failure.
                    _canRetry = taskEventCommsRequest.getCanRetry();
                    _exception = taskEventCommsRequest.getException();

                    if (handleServiceFaults()) {
                        if (_exception != null) {
                            EventLog.logException(_tag, LogSeverity.Warning, _exception, "Failed to upload block due to handled exception: " + (_canRetry ? "retrying" : "not retrying"));
                        } else {
                            EventLog.addLogEntry(_tag, LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (_canRetry ? "retrying" : "not retrying"));
                        }

                        // A handled fault must not leave an exception behind for the caller.
                        _exception = null;

                        continue;
                    }

                    if (_exception != null) {
                        EventLog.logException(_tag, LogSeverity.Warning, _exception, "Failed to upload block due to unhandled exception: " + (_canRetry ? "retrying" : "not retrying"));
                    } else {
                        EventLog.addLogEntry(_tag, LogSeverity.Warning, "Failed to upload block (NO EXCEPTION SUPPLIED): " + (_canRetry ? "retrying" : "not retrying"));
                    }

                    // Dropping the progress file means the next attempt for this event starts
                    // again from block 0.
                    delete();

                    break;
                }
            }
        } finally {
            // Runs on every exit path, including exceptions, so no closed-over request stays
            // reachable by cancel.
            synchronized (_lockObject) {
                if (_commsRequest != null) {
                    _commsRequest.close();
                    _commsRequest = null;
                }
            }
            // Success is judged only by the index reaching the block count. This covers all blocks
            // sent, the faults that jump to the end, and zero-length data.
            if (_currentBlockIndex == _blockCount) {
                _succeeded = true;
                this.delete();
            }
        }
    }

    // endregion
}
