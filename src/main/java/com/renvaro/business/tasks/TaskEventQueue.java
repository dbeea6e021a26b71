/*
 * Queues task events in memory and sends them one at a time on a single background thread, moving
 * events that cannot be sent into a quarantine directory. The constructor starts the worker, which
 * waits on _itemAddedEvent until startProcessing moves the state from NotStarted to Idle;
 * addItemToQueue appends under _lockObject and signals the worker. Each drained event goes through
 * sendEvent, which uploads it and retries through the BlockingWait while the uploader allows. On
 * success the event is deleted; on a permanent failure a completion event is deleted and any other
 * event is quarantined. Once an event is quarantined, its task id is kept in _quarantinedTasks and
 * that task's later events are quarantined unsent, until retryQuarantinedEvents moves the files
 * back and re-queues them. stopProcessing and close end the loop, with the state field under
 * _lockObject as the point where the threads coordinate.
 */
package com.renvaro.business.tasks;

import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.tasks.exceptions.FailedToSaveEventException;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.AutoResetEvent;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.IWaitStrategy;
import com.renvaro.common.UUIDUtility;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class TaskEventQueue implements Closeable
{
    private static final String _debugTag = "1stTouch.TaskEventQueue";

    /**
     * The worker moves NotStarted to Idle, Idle to Running for each batch, Running to Retrying and
     * back during upload retries, and back to Idle after a batch; a stop request sets Stopping and
     * the worker ends in Stopped.
     */
    public enum QueueState
    {
        NotStarted,
        Idle,
        Retrying,
        Running,
        Stopping,
        Stopped
    }

    private final static String _tag = "TaskEventQueue";
    private static final String _quarantinedEventsDirectoryName = "Quarantine";
    /**
     * Static and built once, so every queue instance shares the same quarantine directory.
     */
    private static java.io.File _quarantineEventsDirectory;
    /**
     * FIFO queue that adders and the worker share; the worker removes an event before sending it,
     * so the event in flight is no longer in here.
     */
    private Queue<TaskEvent> _eventQueue = new LinkedList<>();
    /**
     * Wakes the worker when events arrive. Arriving events set it only once processing has
     * started, so events added earlier wait for startProcessing.
     */
    private AutoResetEvent _itemAddedEvent = new AutoResetEvent(false);
    private Object _lockObject = new Object();
    private ExecutorService _threadPool = Executors.newSingleThreadExecutor();
    private TaskEvent _currentTaskEvent;
    /**
     * In-memory ids of tasks whose events must be quarantined rather than sent; rebuilt from disk
     * by startProcessing and cleared by retryQuarantinedEvents.
     */
    private List<UUID> _quarantinedTasks = new ArrayList<>();
    private QueueState _state;
    private boolean _closed = false;
    /**
     * Held only while sendEvent runs, so stopProcessing can cancel an upload in progress; null
     * between events.
     */
    private TaskEventUploader _eventUploader;
    private BlockingWait _blockingWait;
    /**
     * Set when a retry is requested outside Idle; the worker checks it on each pass of its loop
     * and performs the deferred retry.
     */
    private boolean _retryQuarantinedTasks;

    private TaskEventSentEventListenerSupport _taskEventSentSupport = new TaskEventSentEventListenerSupport();
    private TaskCompletionEventFailedEventListenerSupport _taskCompletionEventFailedSupport = new TaskCompletionEventFailedEventListenerSupport();

    /**
     * Returns null for an empty queue, which the worker reads as the end of the current batch.
     */
    private TaskEvent getNextPendingEvent()
    {
        synchronized (_lockObject)
        {
            TaskEvent result = null;

            if (_eventQueue.size() > 0)
            {
                result = _eventQueue.poll();
            }
            return result;
        }
    }

    /**
     * Built on first use as a subdirectory of the messages directory and reused afterwards.
     */
    public static java.io.File getQuarantineDirectory()
    {
        if (_quarantineEventsDirectory == null)
        {
            _quarantineEventsDirectory = new java.io.File(TaskEventManager.getMessagesDirectory(), _quarantinedEventsDirectoryName);
        }
        return _quarantineEventsDirectory;
    }

    private static java.io.File[] getQuarantinedEventFiles()
    {
        java.io.File[] eventFiles = getQuarantineDirectory()
            .listFiles(new WildcardFileFilter("*.event"));
        // listFiles returns null rather than an empty array in this case, so callers can always
        // iterate the result.
        if (eventFiles == null)
        {
            // Directory missing or unreadable
            return new java.io.File[0];
        }
        // Oldest file first, so re-queued events keep the order they were written in.
        Arrays.sort(eventFiles, new Comparator<java.io.File>()
        {
            @Override
            public int compare(java.io.File lhs, java.io.File rhs)
            {
                // Example: files modified at 2000 and 5000 give a difference of -3000 and signum
                // -1, so the older file sorts first; signum keeps the long difference from being
                // truncated into an int.
                long timeDiff = lhs.lastModified() - rhs.lastModified();

                return Long.signum(timeDiff);
            }
        });
        return eventFiles;
    }

    private QueueState getState()
    {
        synchronized (_lockObject)
        {
            return _state;
        }
    }

    /**
     * Even when the task id can't be read from the file name, the user is still notified; the file
     * itself stays in the quarantine directory.
     */
    private void handleLoadQuarantinedEventFailed(File file)
    {
        UUID taskId;
        try
        {
            taskId = TaskEvent.getTaskIdFromFileName(file);
            markTaskAsQuarantined(taskId);
        }
        catch (Throwable e)
        {
            // Ignore silently
        }

        Context ctx = ApplicationBase.getGlobalContext();
        UserNotificationPublisher.publish(65283,
            new TaskQuarantinedUserNotification(ctx,
                ctx.getString(R.string.business_failed_to_load_quarantined_task)));
    }

    private boolean isTaskQuarantined(TaskEvent taskEvent)
    {
        synchronized (_lockObject)
        {
            return _quarantinedTasks.contains(taskEvent.getLocalTaskId());
        }
    }

    /**
     * Run once at start: every readable quarantined file passes through quarantineEvent, which
     * marks its task, so new events for that task are quarantined rather than sent ahead of it.
     */
    private void loadQuarantinedTasks()
    {
        File ogQuar = getQuarantineDirectory();
        if (ogQuar.exists())
        {
            for (File file : getQuarantinedEventFiles())
            {
                try
                {
                    TaskEvent taskEvent = TaskEvent.get(file);
                    quarantineEvent(taskEvent);
                }
                catch (Throwable e)
                {
                    EventLog.logException(_tag, e,
                        "Failed to load quarantined task event");
                    // An unreadable file still marks its task when the id can be parsed from its
                    // name.
                    handleLoadQuarantinedEventFailed(file);
                }
            }
        }
    }

    /**
     * Waits while Idle (or NotStarted, until startProcessing), then drains the queue while
     * Running. After a drained batch it returns to Idle; a stop leaves the loop and ends in
     * Stopped. An interrupted wait still goes on to the state check.
     */
    private void processEvents()
    {
        // Reset before the loop so the first retry wait starts from the strategy's initial state.
        _blockingWait.reset();

        do
        {
            {
                synchronized (_lockObject)
                {
                    // A stop that arrived before this pass exits at once, without waiting.
                    if (_state == QueueState.Stopping)
                    {
                        break;
                    }
                    // NotStarted is kept so that startProcessing can still act and addItemToQueue
                    // does not signal before the start.
                    if (_state != QueueState.NotStarted)
                    {
                        setState(QueueState.Idle);
                    }
                }

                // Check to see if, whilst we've been waiting, we've been instructed to retry quarantined tasks
                if (_retryQuarantinedTasks)
                {
                    // This only acts when the state is Idle; while still NotStarted it just sets
                    // the flag again for startProcessing to see.
                    retryQuarantinedEvents();
                }

                try
                {
                    // Wait for an event to be added to the queue
                    _itemAddedEvent.waitOne();
                    EventLog.addLogEntry(_debugTag, LogSeverity.Information, "ItemAddedEvent set");
                }
                catch (InterruptedException e)
                {
                    EventLog.addLogEntry(_debugTag, LogSeverity.Information,
                        "ItemAddedEvent interrupted");
                }

                // stopProcessing sets Stopping and then signals, so a stop wakes this wait but
                // skips the drain.
                if (getState() != QueueState.Stopping)
                {
                    setState(QueueState.Running);

                    _currentTaskEvent = null;
                    TaskEvent taskEvent = null;
                    // Leaving Running, through a cancelled upload or stopProcessing, ends the
                    // batch with any remaining events left in the queue.
                    while (getState() == QueueState.Running)
                    {
                        taskEvent = getNextPendingEvent();
                        _currentTaskEvent = taskEvent;
                        if (_currentTaskEvent == null)
                        {
                            break;
                        }

                        // If the task is considered quarantined, go ahead and quarantine the event
                        if (isTaskQuarantined(taskEvent))
                        {
                            EventLog.addLogEntry(_tag, LogSeverity.Information, ApplicationBase
                                .getGlobalContext()
                                .getString(R.string.business_quarantined_previous_event,
                                    _currentTaskEvent.toString()));

                            try
                            {
                                quarantineEvent(_currentTaskEvent);
                            }
                            catch (FailedToSaveEventException e)
                            {
                                // All possible has been done to quarantine it
                                EventLog.logException(_tag, LogSeverity.Warning,
                                    e,
                                    "Failed to quarantine event");
                                continue;
                            }
                        }
                        else
                        {
                            sendEvent(_currentTaskEvent);
                        }
                    }
                }
            }
        } while (getState() == QueueState.Running);

        setState(QueueState.Stopped);
    }

    /**
     * If quarantine() throws, the task is not marked and no notification is published; the
     * exception goes to the caller.
     */
    private void quarantineEvent(TaskEvent taskEvent) throws FailedToSaveEventException
    {

        // Quarantine the event - safely quarantined to the device
        taskEvent.quarantine();

        synchronized (_lockObject)
        {
            // Check to see if the task is already marked as quarantined
            if (!_quarantinedTasks.contains(taskEvent.getLocalTaskId()))
            {
                // Add our new task to the list of quarantined tasks
                _quarantinedTasks.add(taskEvent.getLocalTaskId());
            }
        }

        // Notify user
        Context ctx = ApplicationBase.getGlobalContext();

        // A message configured on the manager wins; otherwise the default string resource is used.
        String userMessage = TaskEventManager.Instance.getTaskQuarantinedMessage() != null
            ? TaskEventManager.Instance.getTaskQuarantinedMessage()
            : ApplicationBase.getGlobalContext()
                .getString(R.string.business_task_event_failed_to_send);

        // Notify user
        UserNotificationPublisher.publish(65283,
            new TaskQuarantinedUserNotification(ctx,
                userMessage));
    }

    /**
     * Static and lock-free; each file is moved into the messages directory under a unique name
     * derived from its task id and message name, and a failure on one file is logged without
     * stopping the rest.
     */
    private static void restoreQuarantinedEventFiles()
    {
        for (File file : getQuarantinedEventFiles())
        {
            try
            {
                UUID taskId = TaskEvent.getTaskIdFromFileName(file);
                String messageName = TaskEvent.getMessageNameFromFileName(file);

                File destination = TaskEvent.getUniqueFilePath(TaskEventManager.getMessagesDirectory(),
                    taskId, messageName);

                file.renameTo(destination);

            }
            catch (Throwable e)
            {
                EventLog.logException(_tag, e, "Failed to restore quarantined task event from " +
                    file.getPath());
            }
        }
    }

    /**
     * Repeats the upload only after a retryable failure, waiting between tries; the uploader is
     * closed and the wait reset after each event, whatever the outcome.
     */
    private void sendEvent(TaskEvent taskEvent)
    {
        // Kept in a field rather than a local so stopProcessing can cancel it from another thread.
        _eventUploader = TaskEventUploader.get(taskEvent);
        do
        {
            {
                EventLog.addLogEntry(_tag, LogSeverity.Trace,
                    "TaskEventQueue: Sending event " +
                        taskEvent.toString());

                _eventUploader.upload();
                if (_eventUploader.getSucceeded())
                {
                    EventLog.addLogEntry(_tag, LogSeverity.Trace,
                        "TaskEventQueue: Sent event " + taskEvent.toString());

                    if (_taskEventSentSupport.hasListeners())
                    {
                        _taskEventSentSupport
                            .fireEvent(new DataEventObject<>(this, taskEvent));
                    }
                    // The file is deleted only after listeners have run.
                    taskEvent.delete();
                }
                else if (_eventUploader.getCancelled())
                {
                    // Stopping ends both this loop and the worker's batch.
                    setState(QueueState.Stopping);
                }
                else if (_eventUploader.getCanRetry())
                {
                    // Something has gone wrong
                    setState(QueueState.Retrying);
                    // Blocks as the strategy dictates; stopProcessing cancels this wait after
                    // setting Stopping, and the check below then leaves Stopping in place instead
                    // of resuming.
                    _blockingWait.doWait();
                    if (getState() == QueueState.Retrying)
                    {
                        setState(QueueState.Running);
                    }
                }
                else
                {
                    // Permanent failure: a completion event is reported to its listeners and
                    // deleted, not quarantined.
                    if (taskEvent.getIsCompletionEvent())
                    {
                        if (_eventUploader.getException() != null)
                        {
                            EventLog.logException(
                                _tag,
                                _eventUploader.getException(),
                                "TaskEventQueue: Completion event failed "
                                    + taskEvent);

                        }
                        else
                        {
                            EventLog.addLogEntry(_tag,
                                LogSeverity.Error,
                                "TaskEventQueue: Completion event failed "
                                    + taskEvent
                                    + " (NO EXCEPTION SUPPLIED)");

                        }

                        if (_taskCompletionEventFailedSupport.hasListeners())
                        {
                            _taskCompletionEventFailedSupport
                                .fireEvent(new DataEventObject<>(this, taskEvent));
                        }
                        taskEvent.delete();
                    }
                    else
                    {
                        if (_eventUploader.getException() != null)
                        {
                            EventLog.logException(
                                _tag,
                                _eventUploader.getException(),
                                "TaskEventQueue: Quarantined event "
                                    + taskEvent);

                        }
                        else
                        {
                            EventLog.addLogEntry(_tag,
                                LogSeverity.Error,
                                "TaskEventQueue: Quarantined event "
                                    + taskEvent
                                    + " (NO EXCEPTION SUPPLIED)");

                        }
                        // Any other event is quarantined, which also marks its task so the task's
                        // later events follow it.
                        try
                        {
                            quarantineEvent(taskEvent);
                        }
                        catch (FailedToSaveEventException e)
                        {
                            // All possible has been done to quarantine it
                            EventLog.logException(_tag
                                , LogSeverity.Warning
                                , e
                                , "Failed to quarantine event");
                        }
                    }
                }
            }
        } while (getState() == QueueState.Running
            && (!_eventUploader.getCancelled() && (!_eventUploader
            .getSucceeded() && _eventUploader.getCanRetry())));

        try
        {
            _eventUploader.close();
        }
        catch (IOException e)
        {
            EventLog.addLogEntry(_debugTag, LogSeverity.Warning,
                "Ignoring IOException when closing event uploader");
        }
        finally
        {
            _eventUploader = null;
            _blockingWait.reset();
        }
    }

    /**
     * Every state change goes through here, under the lock, and is logged.
     */
    private void setState(QueueState value)
    {
        synchronized (_lockObject)
        {
            _state = value;
            EventLog.addLogEntry(_tag, LogSeverity.Trace,
                "TaskEventQueue: State = " + _state.name());

        }
    }

    /**
     * The worker is submitted at once but stays blocked in NotStarted until startProcessing or
     * stopProcessing signals it.
     */
    public TaskEventQueue(IWaitStrategy strategy)
    {
        setState(QueueState.NotStarted);
        this._blockingWait = new BlockingWait(strategy);

        _threadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    processEvents();

                }
                catch (Exception e)
                {
                    EventLog.addLogEntry(_tag, LogSeverity.Error,
                        "TaskEventQueue: Processing events failure");
                    EventLog.logException(_tag, LogSeverity.Trace, e);

                    // A null setting counts as disabled, so only an explicit true reports the
                    // exception.
                    Boolean crashReportingEnabled = ConfigSettings.KnownSettings
                        .isCrashReportingEnabled();

                    if (crashReportingEnabled != null && crashReportingEnabled)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
    }

    public void addItemToQueue(TaskEvent taskEvent)
    {
        synchronized (_lockObject)
        {
            // Rejected only once stopping has begun; events added while NotStarted are accepted
            // and wait for the start.
            if (getState() == QueueState.Stopping || getState() == QueueState.Stopped)
            {
                throw new IllegalStateException(
                    "Cannot process an event when the TaskEventQueue is stopping or has stopped");
            }

            EventLog.addLogEntry(_tag, LogSeverity.Trace,
                "TaskEventQueue: Event added " + taskEvent.toString());

            // Queued and signalled under the same lock, so the worker cannot drain the queue
            // between the offer and the signal.
            _eventQueue.offer(taskEvent);
            if (getState() != QueueState.NotStarted)
            {
                _itemAddedEvent.set();
            }
        }
    }

    @Override
    public void close()
    {
        // Repeated calls do nothing after the first.
        if (!_closed)
        {
            stopProcessing();

            // Queued on the same single-thread executor, so the BlockingWait is closed only after
            // processEvents has returned.
            _threadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_blockingWait != null)
                    {
                        _blockingWait.close();
                        _blockingWait = null;
                    }
                }
            });

            // Already-submitted tasks still run; new ones are refused.
            _threadPool.shutdown();

            _closed = true;
        }
    }

    /**
     * Counts only events waiting in the queue, not the one being sent.
     */
    public int getCount()
    {
        return _eventQueue.size();
    }

    /**
     * The event the worker is sending or quarantining; null once a drain finds the queue empty.
     */
    public TaskEvent getCurrentEvent()
    {
        return _currentTaskEvent;
    }

    public List<TaskEvent> getPendingEvents()
    {
        synchronized (_lockObject)
        {
            // A snapshot taken under the lock; later queue changes are not reflected in it.
            List<TaskEvent> events = new ArrayList<>(_eventQueue);
            return Collections.unmodifiableList(events);
        }
    }

    /**
     * Add the task to a list of quarantined tasks for this session
     * Intended for use when an event failed to load
     *
     * @param taskId Id of the task
     */
    public void markTaskAsQuarantined(UUID taskId)
    {
        synchronized (_lockObject)
        {
            // Unlike quarantineEvent this does not check for an existing entry, so an id may
            // appear twice; lookups use contains, so the result is the same.
            _quarantinedTasks.add(taskId);
        }
    }

    public int getQuarantinedEventCount()
    {
        // Counts *.event files on disk, which can include files this session has not loaded.
        if (getQuarantineDirectory().exists())
        {
            return getQuarantineDirectory()
                .listFiles(new WildcardFileFilter("*.event")).length;
        }
        return 0;
    }

    /**
     * The file is moved into the quarantine directory and its task marked, so later events of that
     * task are quarantined too; if the file name can't be parsed, only the log and notification
     * happen.
     */
    public void handleLoadEventFailed(File file, Throwable t)
    {
        EventLog.logException(_tag, t, "Failed to load task event from " + file.getPath());

        UUID taskId = null;
        try
        {
            taskId = TaskEvent.getTaskIdFromFileName(file);
            // Mark the task as quarantined for this session
            markTaskAsQuarantined(taskId);

            String messageName = TaskEvent.getMessageNameFromFileName(file);

            File destination = TaskEvent.getUniqueFilePath(getQuarantineDirectory(), taskId,
                messageName);

            file.renameTo(destination);
        }
        catch (Throwable e)
        {
            // Ignore
        }

        Context ctx = ApplicationBase.getGlobalContext();
        // A different notification id from the quarantine notifications.
        UserNotificationPublisher.publish(65282,
            new LoadTaskFailedUserNotification(ctx,
                ctx.getString(R.string.business_failed_to_load_task_event)));
    }

    public void registerTaskCompletionEventFailedListener(TaskCompletionEventFailedEventListener listener)
    {
        _taskCompletionEventFailedSupport.registerListener(listener);
    }

    public void registerTaskEventSentListener(TaskEventSentEventListener listener)
    {
        _taskEventSentSupport.registerListener(listener);
    }

    /**
     * Acts only in Idle; in any other state it records the request and the worker repeats the call
     * on its next pass.
     */
    public void retryQuarantinedEvents()
    {
        synchronized (_lockObject)
        {
            boolean hasQuarantinedEvents = false;
            if (getState() == QueueState.Idle)
            {

                if (getQuarantineDirectory().exists())
                {
                    // Cleared first, so re-queued events and new events of those tasks are sent
                    // rather than quarantined.
                    _quarantinedTasks.clear();
                    for (File file : getQuarantinedEventFiles())
                    {
                        UUID taskId = UUIDUtility.Empty;
                        // Tracks where the file is now, so after a successful move a load failure
                        // sends the moved copy back to quarantine.
                        File loadedFile = file;
                        try
                        {
                            taskId = TaskEvent.getTaskIdFromFileName(file);
                            String messageName = TaskEvent.getMessageNameFromFileName(file);

                            // Move each quarantined event to the messages directory
                            File destination = TaskEvent.getUniqueFilePath(TaskEventManager
                                .getMessagesDirectory(), taskId, messageName);
                            file.renameTo(destination);
                            loadedFile = destination;

                            TaskEvent taskEvent = TaskEvent.get(destination);

                            _eventQueue.offer(taskEvent);
                            hasQuarantinedEvents = true;
                        }
                        catch (Throwable e)
                        {
                            // Without a task id no task can be marked, so the file is only logged
                            // and left where it is.
                            if (UUIDUtility.Empty.equals(taskId))
                            {
                                // couldn't even read the id so ignore
                                EventLog.logException(_tag,
                                    e,
                                    "Failed to retry quarantined task event from " + file.getPath());
                            }
                            else
                            {
                                handleLoadEventFailed(loadedFile, e);
                            }
                        }
                    }
                }

                _retryQuarantinedTasks = false;
            }
            else
            {
                _retryQuarantinedTasks = true;
            }

            if (hasQuarantinedEvents)
            {
                // Signals only when something was queued, so an empty quarantine does not wake the
                // worker.
                _itemAddedEvent.set();
            }
        }
    }

    /**
     * Acts only from NotStarted. Events added before the start were not signalled, so a non-empty
     * queue, or a retry requested before the start, is signalled here.
     */
    public void startProcessing()
    {
        // Not under the lock; a second call, or a call after stopping, does nothing.
        if (getState() == QueueState.NotStarted)
        {
            setState(QueueState.Idle);
            // Loaded after moving to Idle, so tasks are marked quarantined before the signal below
            // wakes the worker.
            loadQuarantinedTasks();
            // Example: two events added while NotStarted give size 2, and the worker is woken here
            // since those adds did not signal it.
            if (_eventQueue.size() > 0 || _retryQuarantinedTasks)
            {
                _itemAddedEvent.set();
            }
        }
    }

    /**
     * Running cancels the upload, Retrying cancels the retry wait, and Idle or NotStarted wakes the
     * worker. Other states are left as they are. If a retry was pending, quarantined files are
     * moved back outside the lock.
     */
    public void stopProcessing()
    {
        synchronized (_lockObject)
        {
            if (getState() == QueueState.Running)
            {
                setState(QueueState.Stopping);
                if (_eventUploader != null)
                {
                    _eventUploader.cancel();
                }
            }
            else if (getState() == QueueState.Retrying)
            {
                setState(QueueState.Stopping);
                _blockingWait.cancel();
            }
            else if (getState() == QueueState.Idle || getState() == QueueState.NotStarted)
            {
                setState(QueueState.Stopping);
                _itemAddedEvent.set();
            }
        }

        // The flag is still set when a retry was requested but never ran; the files then go back
        // to the messages directory rather than into this queue.
        if (_retryQuarantinedTasks)
        {
            restoreQuarantinedEventFiles();
        }
    }

    public void unregisterTaskCompletionEventFailedListener(TaskCompletionEventFailedEventListener listener)
    {
        _taskCompletionEventFailedSupport.unregisterListener(listener);
    }

    public void unregisterTaskEventSentListener(TaskEventSentEventListener listener)
    {
        _taskEventSentSupport.unregisterListener(listener);
    }
}
