/*
 * Turns task JSON into queued, persisted task events and forwards the queue's outcomes to
 * listeners, as a single enum instance. The JSON becomes TaskData (UTF-8 bytes, gzipped when
 * longer than 256 characters) and is wrapped in a TaskMessage. That message is saved as a
 * TaskEvent and handed to a TaskEventQueue driven by a SteppedRetryStrategy. loadEvents must run
 * first: it reloads saved "*.event" files oldest first, sets the loaded flag and starts the queue,
 * and the two send methods throw IllegalStateException until then. The queue calls back through
 * the two listener interfaces, and the manager re-fires those callbacks as uploaded or
 * upload-failed notifications carrying the local task id. sendRequestAsync skips the queue and
 * sends one request on a background thread.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.comms.CommsScheduler;
import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.Function1;
import com.renvaro.common.GZip;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.selfservice.RequestQueueMonitor;
import com.renvaro.utilities.EventLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum TaskEventManager implements TaskEventSentEventListener, TaskCompletionEventFailedEventListener {
    Instance;

    private static final String MessagesDirectoryName = "Messages";
    private static final String _retryStepsDefinition = "1:10|4:30|5:120|7:300|10:1200";
    /**
     * 60 * 60 = 3600, passed with the steps string above as the cap for SteppedRetryStrategy; both
     * are interpreted there.
     */
    private static final int _maxRetryTime = (60 * 60);

    private static final String _tag = "TaskEventManager";
    /**
     * Static and shared, created lazily by getMessagesDirectory on first use.
     */
    private static File _messagesDirectory;
    /**
     * A cached pool makes a new thread for each sendRequestAsync call when no idle thread is free,
     * and reuses idle ones.
     */
    private static ExecutorService _threadPool = Executors.newCachedThreadPool();
    private String _taskQuarantinedMessage;
    private TaskUploadedEventListenerSupport _taskUploadedSupport = new TaskUploadedEventListenerSupport();
    private TaskUploadFailedEventListenerSupport _taskUploadFailedSupport = new TaskUploadFailedEventListenerSupport();
    /**
     * Read and written only under _lock; loadEvents sets it once and nothing here resets it.
     */
    private boolean _loaded = false;
    /**
     * Shared by loadEvents, isLoaded and both send methods, so no event can be queued while saved
     * files are still being reloaded.
     */
    private Object _lock = new Object();
    /**
     * Compresses when the JSON string has more than 256 characters: 256 characters stays plain and
     * 257 is gzipped. The count is in chars, not encoded bytes.
     */
    private TaskDataFactory _taskDataFactory = new TaskDataFactory(new Function1<String, Boolean>() {
        private static final int compressionSizeThreshold = 256;

        @Override
        public Boolean execute(String parameter) {
            return parameter.length() > compressionSizeThreshold;
        }
    });
    /**
     * Copy-on-write lets monitors be added or removed while sendEventToQueue iterates; each loop
     * sees a snapshot taken when it starts.
     */
    private final CopyOnWriteArrayList<RequestQueueMonitor> _requestQueueMonitors = new CopyOnWriteArrayList<>();
    /**
     * Field initializers run before the constructor body, so the queue already exists when the
     * constructor registers with it.
     */
    private TaskEventQueue _messageQueue =
            new TaskEventQueue(new SteppedRetryStrategy(_retryStepsDefinition, _maxRetryTime));

    /**
     * Registering this instance makes the queue call onTaskEventSent and
     * onTaskCompletionEventFailed below.
     */
    TaskEventManager() {

        _messageQueue.registerTaskEventSentListener(this);
        _messageQueue.registerTaskCompletionEventFailedListener(this);
    }

    /**
     * Orders ascending by modification time; Long.compare avoids the overflow that subtracting two
     * longs could cause.
     */
    public static int compareByLastModified(File file1, File file2) {

        return Long.compare(file1.lastModified(), file2.lastModified());
    }

    private void addItemToQueue(TaskEvent messageQueueItem) {

        _messageQueue.addItemToQueue(messageQueueItem);
    }

    public void ensureDirectories() throws CouldNotCreateDirectoryStructureException {
        ensureDirectory(getMessagesDirectory(), MessagesDirectoryName);
    }

    /**
     * A null directory is reported by its logical name, and a failed mkdir by its path. mkdir
     * creates only the last level, so a missing parent makes it fail. A path that already exists
     * is accepted without further checks.
     */
    private void ensureDirectory(File directory, String directoryName)
            throws CouldNotCreateDirectoryStructureException {
        if (directory == null) {
            throw new CouldNotCreateDirectoryStructureException(
                    String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory),
                            directoryName));
        }

        if (!directory.exists()) {
            if (!directory.mkdir()) {
                throw new CouldNotCreateDirectoryStructureException(
                        String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory),
                                directory.getPath()));
            }
        }
    }

    private static File[] getEventFiles() {

        File eventFilesDirectory = getMessagesDirectory();
        // Only files ending in ".event" are treated as saved events.
        File[] eventFiles = eventFilesDirectory.listFiles(new WildcardFileFilter("*.event"));

        // oldest event files first
        Arrays.sort(eventFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return compareByLastModified(file1, file2);
            }
        });

        return eventFiles;
    }

    /**
     * For example, form type "Inspection" and name "TaskComplete" give "Inspection.TaskComplete".
     */
    private static String getFullMessageName(ITask task, String name) {
        return StringUtility.concat(task.getFormTypeName(), ".", name);
    }

    public static File getMessagesDirectory() {
        if (_messagesDirectory == null) {
            // The directory sits under ApplicationBase's data directory; this only builds the
            // File, and ensureDirectories creates it on disk.
            _messagesDirectory = new File(ApplicationBase.getDataDirectory(), MessagesDirectoryName);
        }

        return _messagesDirectory;
    }

    private void sendEventToQueue(ITask task, TaskData taskData, DateTime sentAt, String messageName)
            throws FailedToSaveEventException {

        TaskMessage taskMessage = new TaskMessage();
        taskMessage.setMessageName(getFullMessageName(task, messageName));
        // Only a scheduled task that is not a sub-task sends its own id; sub-tasks and unscheduled
        // tasks send UUIDUtility.Empty.
        taskMessage.setTaskId(task.getIsScheduled() && !task.getIsSubTask() ? task.getId() : UUIDUtility.Empty);
        taskMessage.setSentAt(sentAt);
        taskMessage.setTaskData(taskData);

        LogSeverity defaultLogSeverity = LogSeverity.Trace;

        EventLog.addLogEntry(defaultLogSeverity,
                String.format("Creating TaskEvent for %1$s event for task %2$s", taskMessage.getMessageName(),
                        task.getId().toString()));

        NewAuthenticator authenticator = NewAuthenticator.getInstance();
        String userName = authenticator.getCurrentCredentials().getUserName();
        // The event's local task id is always task.getId(), even when the message carries
        // UUIDUtility.Empty.
        TaskEvent taskEvent = new TaskEvent(task.getId(), taskMessage, userName);
        // The flag comes from the exact name, so sendEvent called with "TaskComplete" also marks a
        // completion event.
        taskEvent.setIsCompletionEvent("TaskComplete".equals(messageName));
        // Saving comes before queueing. If save throws FailedToSaveEventException, the event is
        // neither queued nor announced to monitors.
        taskEvent.save();

        EventLog.addLogEntry(defaultLogSeverity,
                String.format("Saved %1$s event for task %2$s", taskMessage.getMessageName(),
                        task.getId().toString()));

        RemoteConnectionState remoteConnectionState = RemoteConnectionState.getInstance();
        EventLog.addLogEntry(_tag, defaultLogSeverity,
                String.format("RemoteConnectionState: %1$s", remoteConnectionState.getConnectionState()));

        addItemToQueue(taskEvent);

        // Every registered monitor hears of every queued event, in registration order.
        for (RequestQueueMonitor monitor : _requestQueueMonitors) {
            monitor.notifyRequestQueued();
        }
    }

    /**
     * Cancellation is checked before sending and again after send returns, so a request cancelled
     * during sending never triggers the callback. The callback is optional.
     */
    private void sendRequest(RequestMessageData requestData) {

        if (!requestData.Request.getCancelled()) {
            CommsScheduler commsScheduler = CommsScheduler.Instance;
            commsScheduler.send(requestData.Request);

            if (!requestData.Request.getCancelled()) {

                TaskEventRequestSentListener callback = requestData.Callback;
                if (callback != null) {
                    callback.requestSent();
                }
            }
        }
    }

    public TaskEvent getCurrentEvent() {

        return _messageQueue.getCurrentEvent();
    }

    public int getOutstandingEventCount() {

        return _messageQueue.getCount();
    }

    public List<TaskEvent> getPendingEvents() {
        return _messageQueue.getPendingEvents();
    }


    /**
     * Counts only pending events flagged as completion events, as set in sendEventToQueue.
     */
    public int getPendingTaskCompletionEventsCount() {
        int result = 0;

        for (TaskEvent taskEvent : _messageQueue.getPendingEvents()) {
            if (taskEvent.getIsCompletionEvent()) {
                result++;
            }
        }

        return result;
    }

    public int getQuarantinedEventCount() {
        return _messageQueue.getQuarantinedEventCount();
    }

    public String getTaskQuarantinedMessage() {
        return _taskQuarantinedMessage;
    }

    public boolean isLoaded() {
        synchronized (_lock) {
            return _loaded;
        }
    }

    /**
     * Calling it again once loaded does nothing, and a loaded manager never reloads.
     */
    public void loadEvents() {

        synchronized (_lock) {
            if (!_loaded) {
                File[] eventFiles = getEventFiles();
                for (File eventFile : eventFiles) {

                    try {
                        EventLog.addLogEntry(_tag, LogSeverity.Trace, "TaskEventManager: loading event from file " + eventFile.getName());
                        TaskEvent taskEvent = TaskEvent.get(eventFile);
                        addItemToQueue(taskEvent);
                    } catch (Throwable e) {
                        // A file that fails to load, with any Throwable, is handed to the queue,
                        // and loading continues with the next file.
                        _messageQueue.handleLoadEventFailed(eventFile, e);
                    }
                }

                // Set and processing started even when some files failed to load.
                _loaded = true;

                _messageQueue.startProcessing();
            }
        }
    }

    @Override
    public void onTaskCompletionEventFailed(DataEventObject<TaskEvent> e) {
        // The event object is built only when someone listens. It carries the event's local task
        // id, not the event itself.
        if (_taskUploadFailedSupport.hasListeners()) {
            DataEventObject nextEvent = new DataEventObject<>(this, e.getData().getLocalTaskId());
            _taskUploadFailedSupport.fireEvent(nextEvent);
        }
    }

    @Override
    public void onTaskEventSent(DataEventObject<TaskEvent> e) {
        // Only completion events become uploaded notifications; other sent events are dropped
        // here.
        if (_taskUploadedSupport.hasListeners() && e.getData().getIsCompletionEvent()) {
            DataEventObject nextEvent = new DataEventObject<>(this, e.getData().getLocalTaskId());
            _taskUploadedSupport.fireEvent(nextEvent);
        }
    }

    /**
     * Registers a monitor of queued requests. The caller registers it just after queueing its own
     * request, so the monitor is told at once, and again for each event queued later until it is
     * removed.
     */
    public void onRequestQueued(RequestQueueMonitor monitor) {
        _requestQueueMonitors.add(monitor);
        // CopyOnWriteArrayList allows duplicates, so a monitor registered twice is notified twice
        // per queued event.
        monitor.notifyRequestQueued();
    }

    public void registerTaskUploadFailedListener(TaskUploadFailedEventListener listener) {

        _taskUploadFailedSupport.registerListener(listener);
    }

    public void registerTaskUploadedListener(TaskUploadedEventListener listener) {

        _taskUploadedSupport.registerListener(listener);
    }

    public void removeOnRequestQueued(RequestQueueMonitor monitor) {
        // Removes one occurrence only, so a monitor added twice stays registered once.
        _requestQueueMonitors.remove(monitor);
    }

    public void retryQuarantinedEvents() {
        _messageQueue.retryQuarantinedEvents();
    }

    public void sendEvent(String messageName, ITask task, String taskAsJSON, TaskDataFormat messageFormat, DateTime sentAt)
            throws FailedToSaveEventException, IOException {

        // The lock spans conversion, saving and queueing, so concurrent senders queue their events
        // one at a time.
        synchronized (_lock) {

            if (!_loaded) {
                throw new IllegalStateException("Cannot send event until loadEvents() is called");
            }

            // Compression happens before the lock is released, on the caller's thread.
            TaskData taskData = _taskDataFactory.getTaskData(taskAsJSON, messageFormat);
            sendEventToQueue(task, taskData, sentAt, messageName);
        }
    }

    /**
     * Needs no loadEvents call and takes no lock. The request is built on the caller's thread and
     * returned before it is sent, so the caller can cancel it. It is not saved, so it is not
     * reloaded after a restart.
     */
    public SendRequestMessageCommsRequest sendRequestAsync(String messageName, ITask task, String taskAsJSON, TaskDataFormat messageFormat, DateTime sentAt,
                                                           String requestName, TaskEventRequestSentListener callback)
            throws IOException {

        TaskMessage taskMessage = new TaskMessage();
        taskMessage.setMessageName(getFullMessageName(task, messageName));
        taskMessage.setTaskId(task.getIsScheduled() && !task.getIsSubTask() ? task.getId() : UUIDUtility.Empty);
        taskMessage.setSentAt(sentAt);
        taskMessage.setTaskData(_taskDataFactory.getTaskData(taskAsJSON, messageFormat));

        SendRequestMessageCommsRequest commsRequest = new SendRequestMessageCommsRequest(taskMessage, requestName);
        final RequestMessageData requestData = new RequestMessageData(commsRequest, callback);

        // The send and its callback run on a pool thread; no exception from them reaches the
        // caller.
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                sendRequest(requestData);
            }
        });

        return commsRequest;
    }

    public void sendTaskCompletionEvent(ITask task, String taskAsJSON, TaskDataFormat messageFormat, DateTime sentAt)
            throws FailedToSaveEventException, IOException {

        synchronized (_lock) {

            if (!_loaded) {
                throw new IllegalStateException("Cannot send event until loadEvents() is called");
            }

            TaskData taskData = _taskDataFactory.getTaskData(taskAsJSON, messageFormat);
            // Uses the same path as sendEvent with the fixed name "TaskComplete", which marks the
            // event as a completion event.
            sendEventToQueue(task, taskData, sentAt, "TaskComplete");
        }
    }

    public void setTaskQuarantinedMessage(String value) {
        _taskQuarantinedMessage = value;
    }

    public void stop() {
        // _loaded stays true, so a later loadEvents will not restart processing.
        _messageQueue.stopProcessing();
    }

    public void unregisterTaskUploadFailedListener(TaskUploadFailedEventListener listener) {

        _taskUploadFailedSupport.unregisterListener(listener);
    }


    public void unregisterTaskUploadedListener(TaskUploadedEventListener listener) {

        _taskUploadedSupport.unregisterListener(listener);
    }

    /**
     * Pairs a request with its optional callback so the background Runnable can reach both through
     * one final reference.
     */
    public class RequestMessageData {

        public SendRequestMessageCommsRequest Request;

        public TaskEventRequestSentListener Callback;

        public RequestMessageData(SendRequestMessageCommsRequest request,
                                  TaskEventRequestSentListener callback) {
            this.Request = request;
            this.Callback = callback;
        }
    }

    public class TaskDataFactory {
        private Function1<String, Boolean> _strategy;

        public TaskDataFactory(Function1<String, Boolean> strategy) {

            _strategy = strategy;
        }

        /**
         * Content is first the UTF-8 bytes. The strategy decides on the original string, and only
         * then are the bytes gzipped. For example, a 300-character string is flagged compressed
         * and its content replaced by the gzipped bytes.
         */
        public TaskData getTaskData(String taskAsJSON, TaskDataFormat messageFormat)
                throws IOException {
            TaskData result = new TaskData();
            result.setContent(taskAsJSON.getBytes("UTF-8"));
            result.setCompressed(_strategy.execute(taskAsJSON));
            result.setFormat(messageFormat);

            if (result.getCompressed()) {
                result.setContent(GZip.compress(result.getContent()));
            }

            return result;
        }
    }
}
