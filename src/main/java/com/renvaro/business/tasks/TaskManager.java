/*
 * Keeps an in-memory list of a user's tasks in step with the *.task files on disk, and moves each
 * task through opening, completing and upload. getTaskList loads the list lazily and
 * refreshTaskList rescans the folder; both use populateTaskList, which adds files not yet in
 * memory and drops tasks whose files are gone. When a task reports completion through
 * onPropertyChanged, it moves from the active list to _completedTasks and a completion event is
 * queued with the TaskEventManager singleton. Upload success then deletes the task, while upload
 * failure or a failed queue rolls it back into the active list. The static directory getters and
 * the storage handler are shared by every instance.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.common.CancelEventObject;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.common.ObservableCollection;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskDataFormat;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class TaskManager implements TaskUploadedEventListener, TaskUploadFailedEventListener, PropertyChangedListener {
    /**
     * Unchecked exception that clearTaskList always throws after emptying the list; as a
     * non-static inner class it needs a TaskManager instance to be created.
     */
    public class TestMethod extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public TestMethod() {
            super("This is a test method - do not call in production code!!!");
        }
    }

    private static final String TasksDirectoryName = "Tasks";
    private static final String CompletedTasksDirectoryName = "CompletedTasks";
    private static final String InProgressTasksDirectoryName = "InProgressTasks";
    /**
     * Shared by all instances and read whenever a completion event is queued, so
     * setTaskStorageHandler must run before any task completes; while it is null the call throws
     * and the completion is rolled back.
     */
    private static ITaskStorage storageHandler;
    /**
     * Cached shared directories used only when nobody is logged in and anonymous tasks are
     * allowed; per-user directories are rebuilt on every call.
     */
    private static File _completedTasksDirectory;
    private static File _inProgressTasksDirectory;
    private static File _tasksDirectory;
    private static IWorkingTaskFactory workingTaskFactory = new DefaultWorkingTaskFactory();

    /**
     * Only the tasks and in-progress directories are checked here; the completed directory is not.
     */
    public static void ensureDirectories() throws CouldNotCreateDirectoryStructureException {
        ensureDirectory(getTasksDirectory(null), TasksDirectoryName);
        ensureDirectory(getInProgressTasksDirectory(), InProgressTasksDirectoryName);
    }

    /**
     * mkdir creates just the last path level, so the parent must already exist or the exception is
     * thrown; an existing directory passes untouched.
     */
    private static void ensureDirectory(File directory, String directoryName)
            throws CouldNotCreateDirectoryStructureException {
        if (directory == null) {
            throw new CouldNotCreateDirectoryStructureException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory), directoryName));
        }

        if (!directory.exists()) {
            if (!directory.mkdir()) {
                throw new CouldNotCreateDirectoryStructureException(String.format(ApplicationBase.getGlobalContext().getString(R.string.business_couldNotCreateDirectory), directory.getPath()));
            }
        }
    }

    public static File getCompletedTasksDirectoryName() {
        File dir = null;
        NewAuthenticator instance = NewAuthenticator.getInstance();
        NewUserCredentials currentCredentials = instance.getCurrentCredentials();
        // A per-user folder is used when someone is logged in, or when anonymous tasks are not
        // allowed. The name is lower-cased with the English locale so the folder does not change
        // with the device language; for user "JSmith" the path is CompletedTasks/jsmith under the
        // data directory. The mkdir result is not checked here.
        if (instance.isLoggedIn() || !instance.isAnonymousTaskAllowed()) {
            String fixedUsername = currentCredentials.getUserName().toLowerCase(Locale.ENGLISH);

            dir = new File(ApplicationBase.getDataDirectory(), CompletedTasksDirectoryName + "/" + fixedUsername);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        else {
            if (_completedTasksDirectory == null)
                _completedTasksDirectory = new File(ApplicationBase.getDataDirectory(), CompletedTasksDirectoryName);

            dir = _completedTasksDirectory;
        }
        return dir;
    }

    /**
     * Same per-user or shared choice as getCompletedTasksDirectoryName, under InProgressTasks.
     */
    public static File getInProgressTasksDirectory() {
        File dir = null;
        NewAuthenticator instance = NewAuthenticator.getInstance();
        NewUserCredentials currentCredentials = instance.getCurrentCredentials();
        if (instance.isLoggedIn() || !instance.isAnonymousTaskAllowed()) {
            String fixedUsername = currentCredentials.getUserName().toLowerCase(Locale.ENGLISH);

            dir = new File(ApplicationBase.getDataDirectory(), InProgressTasksDirectoryName + "/" + fixedUsername);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        else {
            if (_inProgressTasksDirectory == null)
                _inProgressTasksDirectory = new File(ApplicationBase.getDataDirectory(), InProgressTasksDirectoryName);

            dir = _inProgressTasksDirectory;
        }
        return dir;
    }

    public static ITaskStorage getTaskStorageHandler() {
        return storageHandler;
    }

    public static File getTasksDirectory(Task task) {
        NewAuthenticator instance = NewAuthenticator.getInstance();
        NewUserCredentials currentCredentials = instance.getCurrentCredentials();
        File dir = null;

        // A task that carries its own user name is stored in that user's folder even when nobody
        // is logged in; passing null uses the current credentials. For a task owned by "Ann" while
        // "Bob" is logged in, the result is Tasks/ann.
        boolean isTaskAllocated = task != null && task.getUserName() != null;
        if (instance.isLoggedIn() || !instance.isAnonymousTaskAllowed() || isTaskAllocated) {
            String fixedUsername = (isTaskAllocated ? task.getUserName() : currentCredentials.getUserName()).toLowerCase(Locale.ENGLISH);

            dir = new File(ApplicationBase.getDataDirectory(), TasksDirectoryName + "/" + fixedUsername);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        else {
            if (_tasksDirectory == null) {
                _tasksDirectory = new File(ApplicationBase.getDataDirectory(), TasksDirectoryName);
            }

            dir = _tasksDirectory;
        }

        return dir;
    }

    public static IWorkingTaskFactory getWorkingTaskFactory() {
        return workingTaskFactory;
    }

    public static void setTaskStorageHandler(ITaskStorage storageHandler) {
        TaskManager.storageHandler = storageHandler;
    }

    public static void setWorkingTaskFactory(IWorkingTaskFactory workingTaskFactory) {
        TaskManager.workingTaskFactory = workingTaskFactory;
    }

    /**
     * Stays null until getTaskList or refreshTaskList first loads it. _completedTasks holds tasks
     * waiting for upload; they leave it on upload success or failure, or when their completion
     * event cannot be queued.
     */
    private ObservableCollection<Task> _taskList;
    private List<Task> _completedTasks = new ArrayList<Task>();

    /**
     * Guards only the lazy load in getTaskList and the rescan in refreshTaskList; other methods
     * read and change the lists without taking it.
     */
    private Object _lockObject = new Object();

    /**
     * One listener support per event kind; the opening, closing and completing ones carry
     * cancellable events, while the others only notify.
     */
    private TaskOpeningEventListenerSupport _taskOpeningSupport = new TaskOpeningEventListenerSupport();
    private TaskCompletedEventListenerSupport _taskCompletedSupport = new TaskCompletedEventListenerSupport();
    private TaskClosingEventListenerSupport _taskClosingSupport = new TaskClosingEventListenerSupport();
    private TaskCompletingEventListenerSupport _taskCompletingSupport = new TaskCompletingEventListenerSupport();
    private TaskErrorCompletingEventListenerSupport _taskErrorCompletingSupport = new TaskErrorCompletingEventListenerSupport();

    /**
     * Registering with the event manager singleton is what lets onTaskUploaded and
     * onTaskUploadFailed release tasks held in _completedTasks.
     */
    public TaskManager() {
        TaskEventManager serviceBindingEventManager = TaskEventManager.Instance;
        serviceBindingEventManager.registerTaskUploadedListener(this);
        serviceBindingEventManager.registerTaskUploadFailedListener(this);
    }

    /**
     * Registering the listener routes later status changes of the task to onPropertyChanged;
     * _taskList must already exist when this is called.
     */
    private void addTask(Task task) {
        _taskList.add(task);
        task.registerPropertyChangedListener(this);
    }

    /**
     * Passing null picks the current user's folder, or the shared one, so other users' folders are
     * not scanned.
     */
    private File[] getTaskFiles() {
        File tasksDirectory = TaskManager.getTasksDirectory(null);
        File tasksFiles[] = tasksDirectory.listFiles(new WildcardFileFilter("*.task"));
        return tasksFiles;
    }

    /**
     * Worked example: memory holds A and B, and the folder holds A and C. The set starts as {A,
     * B}; A's file removes A from the set, C is loaded and added, and the leftover B, whose file
     * is gone, is removed from the list. Completed tasks are seeded into the set too, so a rescan
     * does not load them twice.
     */
    private void populateTaskList(File[] tasksFiles) {
        Set<UUID> taskQueueIds = new HashSet<UUID>();

        // Extract the task Queue Id's for all current tasks
        for (Task task : _taskList) {
            taskQueueIds.add(task.getTaskQueueId());
        }

        for (Task completedTask : _completedTasks) {
            taskQueueIds.add(completedTask.getTaskQueueId());
        }

        UUID taskQueueId;

        // Synchronise the list of all tasks with the list of loaded tasks
        for (File f : tasksFiles) {
            try {
                Task _task = new Task(f);

                // Add the file that does not exist in our memory list
                taskQueueId = _task.getTaskQueueId();
                if (!taskQueueIds.contains(taskQueueId)) {
                    NewAuthenticator instance = NewAuthenticator.getInstance();
                    NewUserCredentials currentCredentials = instance.getCurrentCredentials();
                    // With no credentials every task is accepted; otherwise tasks owned by another
                    // user are skipped, and since their ids never entered the set they cause no
                    // removal.
                    if (currentCredentials == null || currentCredentials.getQualifiedUserName().equalsUsernameString(_task.getUserName())) {
                        if (_task.getIsComplete()) {
                            EventLog.addLogEntry(LogSeverity.Information,
                                    "TaskManager: Loaded completed task " + _task.getTaskQueueId().toString());
                            _completedTasks.add(_task);
                        }
                        else {
                            EventLog.addLogEntry(LogSeverity.Information,
                                    "TaskManager: Loaded task " + _task.getTaskQueueId().toString());

                            addTask(_task);
                        }
                    }
                }
                else {
                    // Removing the id marks the in-memory task as still backed by a file, so it
                    // survives the removal pass below.
                    taskQueueIds.remove(taskQueueId);
                    EventLog.addLogEntry(LogSeverity.Trace, "TaskManager: Task " + _task.getTaskQueueId().toString()
                            + " is already loaded");
                }
            }
            catch (Exception e) {
                // Crash reporting happens only when the setting is explicitly true; a null setting
                // counts as off.
                Boolean currentSetting = ConfigSettings.KnownSettings.isCrashReportingEnabled();
                if ((currentSetting != null) && currentSetting.booleanValue()) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                EventLog.logException(e, "Unable to load task file: " + f.getName() + " ("
                        + new DateTime(f.lastModified()).toString("dd/MM/yyyy HH:mm:ss") +
                        "), deleting file");

                // A file that cannot be parsed is deleted, so it is not tried again on the next
                // scan.
                f.delete();
            }
        }

        // Ids still in the set belong to tasks whose files were not found in this scan.
        List<Task> taskToRemove = new ArrayList<Task>();
        for (Task task : _taskList) {
            if (taskQueueIds.contains(task.getTaskQueueId())) {
                taskToRemove.add(task);
                EventLog.addLogEntry(LogSeverity.Trace,
                        "TaskManager: Removing task " + task.getTaskQueueId().toString());
            }
        }
        _taskList.removeAll(taskToRemove);

        List<Task> completedTaskToRemove = new ArrayList<Task>();
        for (Task task : _completedTasks) {
            if (taskQueueIds.contains(task.getTaskQueueId())) {
                completedTaskToRemove.add(task);
                EventLog.addLogEntry(LogSeverity.Trace,
                        "TaskManager: Removing completed task " + task.getTaskQueueId().toString());
            }
        }
        _completedTasks.removeAll(completedTaskToRemove);

        // Completed tasks loaded from disk may have no queued completion event, so each one is
        // checked against the event manager's queue.
        if (_completedTasks.size() > 0) {
            TaskEventManager taskEvtManager = TaskEventManager.Instance;

            // Wait until the task events have been loaded
            while (taskEvtManager.isLoaded() == false) {
                try {
                    EventLog.addLogEntry(LogSeverity.Trace, "Waiting 500ms for task events to load...");
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    // doesn't matter
                }
                taskEvtManager = TaskEventManager.Instance;
            }

            Set<UUID> taskEvents = new HashSet<UUID>();

            TaskEvent evt = taskEvtManager.getCurrentEvent();
            // The event now being processed counts along with the pending ones, so a task already
            // mid-upload is not queued again.
            if (evt != null && evt.getIsCompletionEvent()) {
                taskEvents.add(evt.getLocalTaskId());
            }

            // Collect the tasks that already have a queued completion event
            for (TaskEvent queuedEvt : taskEvtManager.getPendingEvents()) {
                if (queuedEvt.getIsCompletionEvent()) {
                    taskEvents.add(queuedEvt.getLocalTaskId());
                }
            }
            // Iterates over a copy because the catch block removes tasks from _completedTasks.
            for (Task task : new ArrayList<Task>(_completedTasks)) {
                if (taskEvents.contains(task.getTaskQueueId()) == false) {
                    // Recreate the completion event
                    EventLog.addLogEntry(LogSeverity.Trace,
                            "Creating task completion event for task " + task.getTaskQueueId());
                    try {
                        String serialisedTask = storageHandler.getWorkingTaskAsString(task.getWorkingTask());
                        TaskDataFormat dataFormat = storageHandler.getTaskDataFormat();
                        TaskEventManager.Instance.sendTaskCompletionEvent(task.getWorkingTask(), serialisedTask,
                                dataFormat, new DateTime());
                    }
                    catch (Throwable exception) {
                        EventLog.logException(exception, "Unable to send completion event for task %1$s", task
                                .getWorkingTask().getId().toString());

                        // Same rollback as in onPropertyChanged: the task returns to the active
                        // list as not complete, and error-completing listeners are told.
                        _completedTasks.remove(task);
                        task.registerPropertyChangedListener(this);
                        task.rollbackComplete();

                        _taskList.add(task);

                        if (_taskErrorCompletingSupport.hasListeners()) {
                            _taskErrorCompletingSupport.fireEvent(new EventObject(task));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each task is unhooked and deleted, and the list is set to null so the next getTaskList
     * reloads from disk; TestMethod is then always thrown, so callers never see a normal return.
     */
    public void clearTaskList() {
        Iterator<Task> iterator = getTaskList().iterator();
        while (iterator.hasNext()) {
            Task task = iterator.next();
            task.unregisterPropertyChangedListener(this);

            task.delete();
            iterator.remove();
        }

        _taskList = null;
        throw new TestMethod();
    }

    /**
     * Returns true when no listener is registered or none sets the cancel flag; any single
     * listener can veto closing.
     */
    public boolean closingTask(ITask task) {
        if (_taskClosingSupport.hasListeners()) {
            CancelEventObject<ITask> event = new CancelEventObject<ITask>(this, task, false);
            _taskClosingSupport.fireEvent(event);

            return !event.getCancel();
        }
        else
            return true;
    }

    /**
     * Same veto rule as closingTask, applied to completion.
     */
    public boolean completingTask(ITask task) {
        if (_taskCompletingSupport.hasListeners()) {
            CancelEventObject<ITask> event = new CancelEventObject<ITask>(this, task, false);
            _taskCompletingSupport.fireEvent(event);

            return !event.getCancel();
        }
        else
            return true;
    }

    /**
     * Returns null when a task with taskInfo's queue id is already active. The Task is built
     * before that check, so its constructor runs, and may throw, even for a duplicate. Only the
     * active list is checked, not the completed tasks.
     */
    public Task createTask(final TaskUpdateInfo taskInfo) throws FailedToLoadTaskException {
        ObservableCollection<Task> taskList = getTaskList();
        Task newTask = new Task(taskInfo);

        Function1<Task, Boolean> existsFunc = new Function1<Task, Boolean>() {

            @Override
            public Boolean execute(Task t) {
                return t.getTaskQueueId().equals(taskInfo.getId());
            }
        };

        if (!ListUtility.any(taskList, existsFunc)) {
            addTask(newTask);
            return newTask;
        }
        return null;
    }

    /**
     * Creates an unscheduled task for the given form.
     */
    public Task createUnscheduledTask(UUID formId) throws FailedToLoadTaskException {
        return createUnscheduledTask(formId, false, null);
    }

    /**
     * Creates an unscheduled task for the given form.
     *
     * @param formId      the form to use for the task
     * @param isMandatory whether the task is mandatory
     */
    public Task createUnscheduledTask(UUID formId, boolean isMandatory) throws FailedToLoadTaskException {
        return createUnscheduledTask(formId, isMandatory, null);
    }

    public Task createUnscheduledTask(UUID formId, JSONObject parameters) throws FailedToLoadTaskException {
        return createUnscheduledTask(formId, false, parameters);
    }

    public Task createUnscheduledTask(UUID formId, boolean isMandatory, JSONObject parameters) throws FailedToLoadTaskException {
        // Ensure the task list is loaded
        getTaskList();
        Task newTask = new Task(formId, isMandatory, parameters);
        addTask(newTask);
        return newTask;
    }

    /**
     * True as soon as any active or completed task is InProgress, Complete or Completing; other
     * statuses never count, and an empty set of tasks gives false.
     */
    public boolean doesAnyTaskHaveLocalChanges() {
        Collection<Task> taskList = getAllTasks();
        if (taskList.size() > 0) {
            for (Task task : taskList) {
                switch (task.getStatus()) {
                    case InProgress:
                    case Complete:
                    case Completing:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list with the active tasks first and the completed ones after; changing it
     * does not change either source list.
     */
    public Collection<Task> getAllTasks() {
        List<Task> tasks = new ArrayList<Task>();
        tasks.addAll(getTaskList());
        tasks.addAll(_completedTasks);
        return tasks;
    }

    /**
     * Searches only the active list by queue id and returns null if none matches; completed tasks
     * are not found here.
     */
    public Task getTask(UUID id) {
        Task taskWithId = null;
        for (Task task : getTaskList()) {
            if (task.getTaskQueueId().equals(id)) {
                taskWithId = task;
                break;
            }
        }
        return taskWithId;
    }

    /**
     * Matches each working task's data id across the active tasks; returns null when nothing
     * matches.
     */
    public Task getTaskByDataId(UUID id) {
        Task taskWithDataId = null;
        for (Task task : getTaskList()) {
            for (WorkingTask workingTask : task.getWorkingTasks()) {
                if (workingTask.getTaskWithDataId().equals(id)) {
                    taskWithDataId = task;
                    break;
                }
            }
        }
        return taskWithDataId;
    }

    /**
     * The first call reads the folder and builds the list; later calls return the same live
     * collection without rescanning.
     */
    public ObservableCollection<Task> getTaskList() {
        synchronized (_lockObject) {
            if (_taskList == null) {
                File[] tasksFiles = getTaskFiles();

                _taskList = new ObservableCollection<Task>();
                populateTaskList(tasksFiles);
            }

            return _taskList;
        }
    }

    public WorkingTask getWorkingTaskByDataId(UUID id) {
        WorkingTask workingTaskWithDataId = null;
        for (Task task : getTaskList()) {
            for (WorkingTask workingTask : task.getWorkingTasks()) {
                if (workingTask.getTaskWithDataId().equals(id)) {
                    workingTaskWithDataId = workingTask;
                    break;
                }
            }
        }
        return workingTaskWithDataId;
    }

    /**
     * A null mandatory flag accepts both kinds. A task counts only if none of its complete,
     * completing, abandoned or deleted flags is set, so a form type with only finished tasks gives
     * false.
     */
    public boolean isTaskInProgress(String type, Boolean mandatory) {
        for (Task task : getTaskList()) {
            if (type.equals(task.getFormTypeName())) {
                if (mandatory == null || task.getIsMandatory() == mandatory) {
                    if (!task.getIsComplete() && !task.getIsCompleting() && !task.getIsAbandoned()
                            && !task.getIsDeleted())
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onPropertyChanged(PropertyChangeEvent evt) {
        Task task = (Task) evt.getSource();

        // Completing is tested first. A completing task leaves the active list but is not yet put
        // in _completedTasks; that happens when it later reports complete, since its listener
        // stays registered.
        if (task.getIsCompleting()) {
            // Task is completing
            _taskList.remove(task);
        } else if (task.getIsComplete()) {
            WorkingTask workingTask = task.getWorkingTask();
            if (_taskCompletedSupport.hasListeners()) {
                DataEventObject<WorkingTask> event = new DataEventObject<WorkingTask>(this, workingTask);
                _taskCompletedSupport.fireEvent(event);
            }

            // Unhooked so later changes to a completed task no longer reach this method; the
            // rollback below hooks it again.
            task.unregisterPropertyChangedListener(this);
            _completedTasks.add(task);

            // Queue the completion event
            try {
                String serialisedTask = storageHandler.getWorkingTaskAsString(workingTask);
                TaskDataFormat dataFormat = storageHandler.getTaskDataFormat();
                // The task is serialised in the storage handler's format and queued with the
                // current time; onTaskUploaded or onTaskUploadFailed later resolves it by queue
                // id.
                TaskEventManager.Instance.sendTaskCompletionEvent(workingTask, serialisedTask, dataFormat,
                        new DateTime());
            }
            catch (Throwable exception) {
                // Any failure to queue, including one from the storage handler, undoes the
                // completion: the task goes back to the active list and error-completing listeners
                // are told.
                EventLog.logException(exception, "Unable to send completion event for task %1$s", workingTask.getId()
                        .toString());

                _completedTasks.remove(task);
                task.registerPropertyChangedListener(this);
                task.rollbackComplete();

                _taskList.add(task);

                if (_taskErrorCompletingSupport.hasListeners()) {
                    _taskErrorCompletingSupport.fireEvent(new EventObject(task));
                }
            }
        } else if (task.getIsDeleted()) {
            _taskList.remove(task);
        }
    }

    @Override
    public void onTaskUploadFailed(DataEventObject<UUID> data) {
        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: restoring uploaded failed task "
                + data.getData().toString());

        int idx = -1;
        Task completedTask = null;
        for (int i = 0; i < _completedTasks.size(); i++) {
            Task _completedTask = _completedTasks.get(i);
            if (_completedTask.getTaskQueueId().equals(data.getData())) {
                completedTask = _completedTask;
                idx = i;
                break;
            }
        }
        if (completedTask != null) {
            _completedTasks.remove(idx);

            // Hooked again before the rollback so the task's later changes reach onPropertyChanged
            // once it is active again.
            completedTask.registerPropertyChangedListener(this);
            completedTask.rollbackComplete();

            _taskList.add(completedTask);

            if (_taskErrorCompletingSupport.hasListeners()) {
                _taskErrorCompletingSupport.fireEvent(new EventObject(completedTask));
            }
        }
    }

    @Override
    public void onTaskUploaded(DataEventObject<UUID> data) {
        int idx = -1;
        Task completedTask = null;
        for (int i = 0; i < _completedTasks.size(); i++) {
            Task _completedTask = _completedTasks.get(i);
            if (_completedTask.getTaskQueueId().equals(data.getData())) {
                completedTask = _completedTask;
                idx = i;
                break;
            }
        }
        if (completedTask != null) {
            _completedTasks.remove(idx);

            completedTask.delete();
        }

        EventLog.addLogEntry(LogSeverity.Information, "TaskManager: deleting uploaded task "
                + data.getData().toString());
    }

    public boolean openingTask(Task task) {
        if (_taskOpeningSupport.hasListeners()) {
            CancelEventObject<Task> event = new CancelEventObject<Task>(this, task, false);
            _taskOpeningSupport.fireEvent(event);

            return !event.getCancel();
        }
        else
            return true;
    }

    /**
     * Unlike getTaskList, always rescans the folder; tasks already in memory stay as they are,
     * because populateTaskList only adds missing ones and removes those whose files are gone.
     */
    public void refreshTaskList() {
        synchronized (_lockObject) {
            if (_taskList == null) {
                _taskList = new ObservableCollection<Task>();
            }

            File[] tasksFiles = getTaskFiles();

            populateTaskList(tasksFiles);
        }
    }

    public void registerTaskClosingListener(TaskClosingEventListener listener) {
        _taskClosingSupport.registerListener(listener);
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.registerListener(listener);
    }

    public void registerTaskCompletingListener(TaskCompletingEventListener listener) {
        _taskCompletingSupport.registerListener(listener);
    }

    public void registerTaskErrorCompletingListener(TaskErrorCompletingEventListener listener) {
        _taskErrorCompletingSupport.registerListener(listener);
    }

    public void registerTaskOpeningListener(TaskOpeningEventListener listener) {
        _taskOpeningSupport.registerListener(listener);
    }

    public void unregisterTaskClosingListener(TaskClosingEventListener listener) {
        _taskClosingSupport.unregisterListener(listener);
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.unregisterListener(listener);
    }

    public void unregisterTaskCompletingListener(TaskCompletingEventListener listener) {
        _taskCompletingSupport.unregisterListener(listener);
    }

    public void unregisterTaskErrorCompletingListener(TaskErrorCompletingEventListener listener) {
        _taskErrorCompletingSupport.unregisterListener(listener);
    }

    public void unregisterTaskOpeningListener(TaskOpeningEventListener listener) {
        _taskOpeningSupport.unregisterListener(listener);
    }

    /**
     * Deletes all task files in the tasks and in-progress directories and reloads the task list.
     */
    public void wipeTasksFromOldServiceOrUser() {

        // Only the current user's folders, or the shared ones, are wiped, because both getters are
        // resolved from the current credentials.
        File taskDir = TaskManager.getTasksDirectory(null);
        File[] files = taskDir.listFiles(new WildcardFileFilter("*.task"));
        for (File file : files) {
            file.delete();

        }
        // Completed tasks are dropped from memory without calling delete on them.
        _completedTasks.clear();

        File inprogressDir = TaskManager.getInProgressTasksDirectory();
        files = inprogressDir.listFiles(new WildcardFileFilter("*.task"));
        for (File file : files) {
            file.delete();
        }

        // With every file gone, the rescan finds no ids on disk, so every active task is removed
        // from the list; for example, active A and B both end up removed.
        refreshTaskList();
    }
}
