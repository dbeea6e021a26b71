/*
 * Keeps a form task's metadata (queue id, form type, name, user, flags, status) together with a
 * tree of working tasks for the root form and its subtasks, and persists them as one encrypted
 * file named after the queue id. One constructor builds the task from a task queue entry, one
 * reloads it from a file, and one creates a new unscheduled task for a form id. The first and
 * third create the root working task, listen for its completion and write the full file. Later
 * status and name changes patch a single property in that file rather than rewriting it.
 * _workingTask points at the working task currently being edited, and _workingTasks is the flat
 * list of working tasks used for lookups, deletion and completion unregistering.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.FormManager;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.ITaskEnvironment;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToCreateTaskException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToOpenTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.business.tasks.exceptions.TaskDeletedException;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.FileUtility;
import com.renvaro.common.INotifyPropertyChanged;
import com.renvaro.common.NotifyPropertyChangedListenerSupport;
import com.renvaro.common.PropertyChangedListener;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.utilities.EventLog;

import org.json.JSONObject;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.json.JSONException;

public class Task implements INotifyPropertyChanged,
		TaskCompletedEventListener {
	/**
	 * Marks the task scheduled and not mandatory, builds the root working task from the entry's
	 * task data, flattens its subtasks, derives names, copies flags and then writes the full file;
	 * save, form and IO failures become FailedToLoadTaskException.
	 */
	public Task(TaskUpdateInfo taskInfo) throws FailedToLoadTaskException {
		try {
			EventLog.addLogEntry(LogSeverity.Trace, "Creating new task");

			_taskQueueId = taskInfo.getId();
			_formTypeId = taskInfo.getFormTypeId();
			setStatusInternal(TaskStatus.New);
			_createdAt = taskInfo.getCreatedAt();
			_isScheduled = true;
			_isMandatory = false;
			_userName = taskInfo.getUserName();
			// The display name comes from the currently signed-in credentials, not from taskInfo.
			_userDisplayName = NewAuthenticator.getInstance()
					.getCurrentCredentials().getDisplayName();

			String taskDataXml = taskInfo.getTaskData().getTaskData();

			_workingTask = TaskManager.getWorkingTaskFactory()
					.createWorkingTask(this, taskDataXml);
			// Registering here lets onTaskCompleted move the whole task to Complete when the root
			// working task finishes.
			_workingTask.registerTaskCompletedListener(this);
			_workingTasks.add(_workingTask);
			loadSubTasks(_workingTask);

			// When the form is not known locally, the form type name is taken from the task data
			// and the name becomes a localised "not found" message formatted with the form id.
			if (FormManager.getInstance().doesFormDefinitionExist(_formTypeId)) {
				_formTypeName = FormManager.getInstance().getFormName(
						_formTypeId);
				_name = _workingTask.buildTaskName();
			} else {
				_formTypeName = _workingTask.getFormTypeName();
				_name = ApplicationBase.getGlobalContext().getString(
						R.string.business_form_definition_not_found,
						getFormTypeId());
			}

			// Flags are appended one by one; duplicates in the task data are kept.
			for (TaskFlag flag : _workingTask.getFlags()) {
				addFlag(flag);
			}

			// save logs _formTypeId.toString(), so the form id must be set by this point.
			save();
		} catch (FailedToSaveTaskException
				| UnknownFormException | IOException ex) {
			throw new FailedToLoadTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * Decrypts the stored file and hands its text to load; IO, security, form and authentication
	 * failures all become FailedToLoadTaskException.
	 */
	public Task(File taskFilePath) throws FailedToLoadTaskException {
		try {
			String taskData = EncryptedDataSerialiser.load(taskFilePath);
			load(taskData);
		} catch (IOException | GeneralSecurityException
				| UnknownFormException
				| AuthenticationException ex) {
			throw new FailedToLoadTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * The user comes from the current credentials. The root working task's data is a serialised
	 * TaskWithData built from this task's metadata and, when given, content.
	 */
	public Task(UUID formTypeId, boolean isMandatory, JSONObject content)
			throws FailedToLoadTaskException {
		try {
			// This is a new local ID. The TaskWithData below uses the same ID, and
			// _isScheduled keeps its default of false.
			_taskQueueId = UUID.randomUUID();
			_formTypeId = formTypeId;
			setStatusInternal(TaskStatus.New);
			_createdAt = new DateTime();
			_name = ApplicationBase.getGlobalContext()
					.getString(R.string.business_unscheduled_task);
			_isMandatory = isMandatory;

			NewUserCredentials credentials = NewAuthenticator.getInstance()
					.getCurrentCredentials();
			// Null credentials with anonymous tasks allowed gives "anonymous"; non-null
			// credentials are used as they are; null credentials without that permission throw.
			// The thrown FailedToLoadTaskException is not one of the caught types, so it
			// propagates unwrapped.
			if (credentials == null
					&& NewAuthenticator.getInstance()
							.isAnonymousTaskAllowed()) {
				_userName = "anonymous";
				_userDisplayName = "anonymous";
			} else if (credentials != null) {
				_userName = credentials.getUserName();
				_userDisplayName = credentials.getDisplayName();
			} else {
				throw new FailedToLoadTaskException("No credentials");
			}

			// An object that refers to a task.
			TaskWithData task = new TaskWithData();
			task.setId(_taskQueueId);
			task.setUserName(getUserName());
			task.setUserDisplayName(getUserDisplayName());
			task.setFormTypeId(getFormTypeId());
			// _name was set above, so the buildTaskName fallback inside getFormTypeName is skipped
			// while _workingTask is still null; an unknown form leaves the form type name null.
			task.setFormTypeName(getFormTypeName());
			task.setIsScheduled(getIsScheduled());
			task.setMandatory(getIsMandatory());
			task.setCreatedAt(getCreatedAt());

			if (content != null) {
				task.updateFromJson(content);
			}

			// Storage turns the TaskWithData into the string the working task factory accepts.
			String taskDataXml = getStorageHandler().saveAsString(task);

			_workingTask = TaskManager.getWorkingTaskFactory()
					.createWorkingTask(this, taskDataXml);
			_workingTask.registerTaskCompletedListener(this);
			_workingTasks.add(_workingTask);
			save();
		} catch (FailedToSaveTaskException | JSONException ex) {
			throw new FailedToLoadTaskException(ex.getMessage(), ex);
		}
	}

	// CONSTANTS
    private static final String PROPERTY_NAME_STATUS = "status";
	public static final String CompletionEventName = "TaskComplete";
	public static final String DeliveredEventName = "TaskDelivered";
	/**
	 * Used by getTaskFileName to build the file name from the queue id.
	 */
	public static final String TaskFileExtension = "task";

	// PRIVATE FIELDS

	private TaskAbandonedEventSupport _abandonedListeners = new TaskAbandonedEventSupport();

	/**
	 * Events fired through this carry null old and new values.
	 */
	private NotifyPropertyChangedListenerSupport _propertyChangeListeners = new NotifyPropertyChangedListenerSupport();
	private WorkingTask _workingTask;
	/**
	 * Holds the root working task first, then subtasks in the depth-first order of loadSubTasks,
	 * then any added by createSubTask.
	 */
	private List<WorkingTask> _workingTasks = new ArrayList<WorkingTask>();
	/**
	 * Created lazily by getNavigationHistory when nothing has been set.
	 */
	private INavigationHistory _navigationHistory;
	private UUID _taskQueueId;
	private UUID _formTypeId;
	private String _name;
	private WorkingTaskChangedEventListenerSupport _workingTaskChangedListeners = new WorkingTaskChangedEventListenerSupport();
	private DateTime _createdAt;
	private boolean _isScheduled;
	private boolean _isMandatory;
	private ArrayList<TaskFlag> _flags = new ArrayList<TaskFlag>();
	private String _userName;
	private String _userDisplayName;
	private String _formTypeName;
	/**
	 * Set by completeSubTask to the id of the subtask it just completed.
	 */
	private UUID _completedSubTaskId;
	/**
	 * hasBeenStarted compares this status's value() with NotStarted's.
	 */
	private TaskStatus _status = TaskStatus.New;

	/**
	 * Storage fills this task's fields through a TaskEditor. The root working task is then created
	 * from that state rather than from a data string, registered for completion and flattened with
	 * its subtasks. The name is rebuilt only when the stored name is null or empty.
	 */
	private void load(String taskData) throws AuthenticationException,
			EncryptionUnavailableException, UnknownFormException,
			FailedToLoadTaskException, IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException,
			ShortBufferException {
		getStorageHandler().loadTask(this.getEditor(), taskData);

		_workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(
				this);
		_workingTask.registerTaskCompletedListener(this);

		_workingTasks.add(_workingTask);
		loadSubTasks(_workingTask);

		if (StringUtility.isNullOrEmpty(_name)) {
			if (doesFormDefinitionExist()) {
				_name = _workingTask.buildTaskName();
			} else {
				_name = ApplicationBase.getGlobalContext().getString(
						R.string.business_form_definition_not_found,
						getFormTypeId());
			}
		}
	}

	private ITaskStorage getStorageHandler() {
		return TaskManager.getTaskStorageHandler();
	}

	/**
	 * Pre-order recursion: for a root with children A (which has child A1) and B, the list becomes
	 * [root, A, A1, B], because the caller adds the root first.
	 */
	private void loadSubTasks(WorkingTask parentTask) {
		for (WorkingTask workingTask : parentTask.getSubTasks()) {
			_workingTasks.add(workingTask);
			loadSubTasks(workingTask);
		}
	}

	/**
	 * Writes the whole serialised task and overwrites the file; savePropertyValueToFile instead
	 * patches one property in place.
	 */
	private void save() throws FailedToSaveTaskException {
		EventLog.addLogEntry(LogSeverity.Trace,
				String.format("Saving task %1$s of type %2$s", _name,
						_formTypeId.toString()));
		String taskData = getStorageHandler().saveAsString(this);

		File filePath = getTaskFilePath();
		EncryptedDataSerialiser.save(taskData, filePath);
	}

	/**
	 * Read-modify-write: decrypts the existing file, lets storage replace one named property and
	 * re-encrypts it to the same path. It depends on a file from an earlier save, and in-memory
	 * fields other than that property are not written.
	 */
	private void savePropertyValueToFile(String propertyName,
			String propertyValue) throws FailedToSaveTaskException {
		try {
			File filePath = getTaskFilePath();
			String taskData;
            taskData = EncryptedDataSerialiser.load(filePath);
            String newTaskData = getStorageHandler()
                    .replacePropertyValueForTask(taskData, propertyName,
                            propertyValue);
			EncryptedDataSerialiser.save(newTaskData, filePath);
		} catch (FailedToSaveTaskException | GeneralSecurityException
				| IOException | AuthenticationException ex) {
			throw new FailedToSaveTaskException(ex.getMessage(), ex);
		}
	}

	private void saveStatusToFile(TaskStatus status)
			throws FailedToSaveTaskException {
		savePropertyValueToFile(PROPERTY_NAME_STATUS, status.name());
	}

	/**
	 * The file is written before the in-memory status changes, so a failed write leaves the status
	 * unchanged and fires no event. The file is rewritten even when the status is the same, but
	 * the event fires only on a real change.
	 */
	private void setStatus(TaskStatus status) throws FailedToSaveTaskException {
		if (getIsDeleted()) {
			throw new TaskDeletedException("The task has been deleted"); //$NON-NLS-1$
		}

		saveStatusToFile(status);

		if (_status != status) {
			_status = status;
			onPropertyChanged("Status"); //$NON-NLS-1$
		}
	}

	/**
	 * An in-progress task becomes Abandoned and notifies abandonment listeners, with the task as
	 * both source and data. A started task in any other status is left unchanged. A task not yet
	 * started is deleted instead, and canBeDeleted is true in that case.
	 */
	public void abandon() throws FailedToSaveTaskException {
		if (this.hasBeenStarted()) {
			if (getIsInProgress()) {
				setStatus(TaskStatus.Abandoned);

				if (_abandonedListeners.hasListeners()) {
					DataEventObject deo = new DataEventObject(this, this);
					_abandonedListeners.fireEvent(deo);
				}
			}
		} else {
			this.delete();
		}
	}

	public void addFlag(TaskFlag flag) {
		_flags.add(flag);
	}

	/**
	 * For example, a scheduled task in progress gives false, while an unscheduled, non-mandatory
	 * task in progress gives true.
	 */
	public boolean canBeDeleted() {
		boolean deleted = !hasBeenStarted() || getIsAbandoned()
				|| getIsComplete()
				|| (!getIsScheduled() && !getIsMandatory());
		return deleted;
	}

	/**
	 * Sets the status to Completing, saves it and then completes the current working task. The
	 * Complete status arrives later through onTaskCompleted. IllegalStateException and
	 * TaskDeletedException are unchecked and pass through unwrapped.
	 */
	public void complete() throws FailedToSaveTaskException {
		try {
			if (getIsComplete()) {
				throw new IllegalStateException(
						"The task is already complete"); //$NON-NLS-1$
			}

			if (getIsDeleted()) {
				throw new TaskDeletedException("The task has been deleted"); //$NON-NLS-1$
			}

			setStatus(TaskStatus.Completing);
			_workingTask.complete();
		} catch (UnknownFormException | IOException ex) {
			throw new FailedToSaveTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * Saves the JSON into the current working task, completes it, records its id and moves the
	 * current pointer to its parent. Listeners then receive that parent. The id must be read
	 * before the pointer moves.
	 */
	public void completeSubTask(JSONObject object)
			throws FailedToSaveTaskException {
		try {
			_workingTask.save(object);
			_workingTask.complete();
			_completedSubTaskId = _workingTask.getId();
			WorkingTask parentTask = _workingTask.getParent();
			_workingTask = parentTask;

			if (_workingTaskChangedListeners.hasListeners()) {
				DataEventObject deo = new DataEventObject(this, _workingTask);
				_workingTaskChangedListeners.fireEvent(deo);
			}
		} catch (UnknownFormException | JSONException
				| IOException ex) {
			throw new FailedToSaveTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * The new working task is created as a child of the current one, becomes current and is
	 * appended to the flat list. The returned id is the "id" value written into data.
	 */
	public UUID createSubTask(String formTypeName, JSONObject data)
			throws FailedToCreateTaskException {
		try {
			UUID taskId = UUID.randomUUID();

			IFormDefinition formDefinition = FormManager.getInstance()
					.getFormDefinition(formTypeName);
			// Writes into the caller's JSONObject, overwriting any existing values under these
			// keys. minimumFormVersion is set equal to formVersion.
			data.put("id", taskId.toString());
			data.put("formTypeId", formDefinition.getId());
			data.put("formTypeName", formTypeName);
			data.put("formVersion", formDefinition.getVersion());
			data.put("isScheduled", this.getIsScheduled());
			data.put("minimumFormVersion", formDefinition.getVersion());
			data.put("createdAt", new DateTime().toString("yyyy/MM/dd HH:mm:ss"));
			data.put("userName", getUserName());

			// An object that refers to a task.
			TaskWithData task = new TaskWithData();
			task.loadFromJson(data);

			// Loading into TaskWithData and saving it again produces the JSON form the factory
			// takes.
			String dataJson = task.saveToJsonString();
			_workingTask = TaskManager.getWorkingTaskFactory()
					.createWorkingTask(_workingTask, dataJson);
			_workingTasks.add(_workingTask);

			return taskId;
		} catch (UnknownFormException | JSONException
				| IOException
				| FailedToLoadTaskException | FailedToSaveTaskException ex) {
			throw new FailedToCreateTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes the task file, then each working task in the flat list, then marks the task Deleted
	 * and purges task resources. When deletion is refused, the exception message depends on
	 * whether the task is mandatory.
	 */
	public void delete() {
		if (canBeDeleted()) {
			EventLog.addLogEntry(LogSeverity.Information,
					"Deleting task " + getName());

			File filePath = getTaskFilePath();
			filePath.delete();

			for (WorkingTask workingTask : _workingTasks) {
				EventLog.addLogEntry(LogSeverity.Information,
						"Deleting working task for form ID "
								+ workingTask.getFormTypeId());
				workingTask.delete();
			}

			// setStatusInternal is used because setStatus would try to patch the file just
			// deleted.
			setStatusInternal(TaskStatus.Deleted);
			TaskResourceManager.Instance.purgeTaskResources();
		} else {
			if (this.getIsMandatory()) {
				throw new IllegalStateException(
						"A mandatory task cannot be deleted");
			} else {
				throw new IllegalStateException(
						"Only abandoned scheduled tasks can be deleted");
			}
		}
	}

	/**
	 * An unknown id only logs. On a match, the subtask is deleted, detached from its parent and
	 * removed from the list, and the parent is saved.
	 */
	public void deleteSubTask(UUID id) throws FailedToSaveTaskException {
		EventLog.addLogEntry(LogSeverity.Information, "Deleting subtask for ID "
				+ id);
		try {
			for (WorkingTask workingTask : _workingTasks) {
				if (workingTask.getId().equals(id)) {
					workingTask.delete();
					workingTask.getParent().removeSubTask(workingTask);
					_workingTasks.remove(workingTask);
					workingTask.getParent().save();
					// Breaking right after the removal keeps the for-each loop from reading the
					// modified list, which would throw ConcurrentModificationException.
					break;
				}
			}
		} catch (IOException ex) {
			throw new FailedToSaveTaskException(ex.getMessage(), ex);
		}
	}

	public boolean doesFormDefinitionExist() {
		return FormManager.getInstance().doesFormDefinitionExist(_formTypeId);
	}

	public boolean doesUserHaveFormPermission() {
		return FormManager.getInstance().hasPermission(this.getFormTypeName());
	}

	public UUID getCompletedSubTaskId() {
		return _completedSubTaskId;
	}

	public DateTime getCreatedAt() {
		return _createdAt;
	}

	public TaskEditor getEditor() {
		return new TaskEditor(this);
	}

	public ITaskEnvironment getEnvironment() {
		return new TaskEnvironment();
	}

	public ArrayList<TaskFlag> getFlags() {
		return _flags;
	}

	public UUID getFormTypeId() {
		return _formTypeId;
	}

	/**
	 * While _formTypeName is null, each call retries the FormManager lookup, and an unknown form
	 * keeps it null. The same pass fills an empty _name from the working task. IO and form errors
	 * are logged as warnings, and the current value is returned.
	 */
	public String getFormTypeName() {
		try {
			if (_formTypeName == null) {
				if (FormManager.getInstance()
						.doesFormDefinitionExist(_formTypeId)) {
					try {
						_formTypeName = FormManager.getInstance().getFormName(
								_formTypeId);
					} catch (UnknownFormException e) {
					}
				}
				
				if (StringUtility.isNullOrEmpty(_name)) {
                    _name = _workingTask.buildTaskName();
				}
			}
		} catch (IOException e) {
			EventLog.logException(LogSeverity.Warning, e);
		} catch (UnknownFormException e) {
			EventLog.logException(LogSeverity.Warning, e);
		}
		return _formTypeName;
	}

	public boolean getIsAbandoned() {
		return getStatus() == TaskStatus.Abandoned;
	}

	public boolean getIsComplete() {
		return getStatus() == TaskStatus.Complete;
	}

	public boolean getIsCompleting() {
		return getStatus() == TaskStatus.Completing;
	}

	public boolean getIsDeleted() {
		return getStatus() == TaskStatus.Deleted;
	}

	public boolean getIsInProgress() {
		return getStatus() == TaskStatus.InProgress;
	}

	public boolean getIsMandatory() {
		return _isMandatory;
	}

	public boolean getIsScheduled() {
		return _isScheduled;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Storage supplies an empty history on first access, and that object is kept for later calls.
	 */
	public INavigationHistory getNavigationHistory() {
		if (_navigationHistory == null) {
			_navigationHistory = getStorageHandler()
					.createEmptyNavigationHistory();
		}
		return _navigationHistory;
	}

	public TaskStatus getStatus() {
		return _status;
	}

	/**
	 * Statuses without a case, such as Completing, fall back to the "not started" text.
	 */
	public String getStatusText() {
		int resourceId = R.string.business_task_status_notStarted;
		TaskStatus status = getStatus();

		switch (status) {
		case Abandoned:
			resourceId = R.string.business_task_status_abandoned;
			break;

		case Complete:
			resourceId = R.string.business_task_status_complete;
			break;

		case Deleted:
			resourceId = R.string.business_task_status_deleted;
			break;

		case InProgress:
			resourceId = R.string.business_task_status_inProgress;
			break;

		case New:
			resourceId = R.string.business_task_status_new;
			break;

		case NotStarted:
			resourceId = R.string.business_task_status_notStarted;
			break;

		default:
			break;
		}

		return ApplicationBase.getGlobalContext().getString(resourceId);
	}

	/**
	 * The name is the queue id with the "task" extension, so two tasks share a file only when they
	 * share a queue id.
	 */
	public String getTaskFileName() {
		String fileName = FileUtility.changeExtension(_taskQueueId.toString(),
				TaskFileExtension);
		return fileName;
	}

	public File getTaskFilePath() {
		return new File(TaskManager.getTasksDirectory(this), getTaskFileName());
	}

	public UUID getTaskQueueId() {
		return _taskQueueId;
	}

	public String getUserDisplayName() {
		return _userDisplayName;
	}

	public String getUserName() {
		return _userName;
	}

	/**
	 * Throws the unchecked TaskDeletedException once delete has marked the task Deleted.
	 */
	public WorkingTask getWorkingTask() {
		if (getIsDeleted()) {
			throw new TaskDeletedException("The task has been deleted"); //$NON-NLS-1$
		}
		return _workingTask;
	}

	/**
	 * The id of the current working task (the root task or the subtask opened last).
	 */
	public UUID getWorkingTaskId() {
		return getWorkingTask().getId();
	}

	public List<WorkingTask> getWorkingTasks() {
		return _workingTasks;
	}

	/**
	 * Relies on the numeric order of TaskStatus values rather than on particular statuses.
	 */
	public boolean hasBeenStarted() {
		return this.getStatus().value() > TaskStatus.NotStarted.value();
	}

	/**
	 * Old and new values are null, so listeners have to read the current state from the source.
	 */
	public void onPropertyChanged(String propertyName) {
		if (_propertyChangeListeners.hasListeners()) {
			PropertyChangeEvent ev = new PropertyChangeEvent(this, propertyName,
					null, null);
			_propertyChangeListeners.fireEvent(ev);
		}
	}

	/**
	 * Unregisters from every working task so that later completion events cannot mark the task
	 * again, then stores Complete. A save failure is only logged, and the in-memory status stays
	 * as it was.
	 */
	@Override
	public void onTaskCompleted(EventObject ev) {
		try {
			for (WorkingTask wt : _workingTasks) {
				wt.unregisterTaskCompletedListener(this);
			}
			TaskStatus status = TaskStatus.Complete;
			setStatus(status);
		} catch (FailedToSaveTaskException e) {
			EventLog.logException(e,
					"Unable to set task status to complete."); //$NON-NLS-1$
		}
	}

	/**
	 * A null id selects the working task whose id equals the queue id. An unmatched id leaves the
	 * current working task unchanged, and data is applied to that task. Any Throwable is wrapped,
	 * and listeners are notified only after success.
	 */
	public void openTask(UUID workingTaskId, JSONObject data)
			throws FailedToOpenTaskException {
		try {
			if (workingTaskId == null) {
				workingTaskId = getTaskQueueId();
			}

			for (WorkingTask wt : _workingTasks) {
				if (wt.getId().equals(workingTaskId)) {
					_workingTask = wt;
					break;
				}
			}

			if (data != null) {
				_workingTask.updateData(data);
				_workingTask.save();
			}
		} catch (Throwable th) {
			throw new FailedToOpenTaskException(th.getMessage(), th);
		}

		if (_workingTaskChangedListeners.hasListeners()) {
			DataEventObject ev = new DataEventObject(this,
					_workingTask);
			_workingTaskChangedListeners.fireEvent(ev);
		}
	}

	/**
	 * Completes the task, which puts its completion event in the event queue (the spool) for
	 * upload, and returns the local task id that event carries. A failure to save surfaces as
	 * RuntimeException, as in rollbackComplete.
	 */
	public UUID promoteToSpooltask() {
		try {
			complete();
		} catch (FailedToSaveTaskException ex) {
			throw new RuntimeException(ex);
		}
		return getTaskQueueId();
	}

	public void registerAbandonedListener(TaskAbandonedEventListener listener) {
		_abandonedListeners.registerListener(listener);
	}

	@Override
	public void registerPropertyChangedListener(
			PropertyChangedListener listener) {
		_propertyChangeListeners.registerListener(listener);
	}

	public void registerWorkingTaskChangedEventListener(
			WorkingTaskChangedEventListener listener) {
		_workingTaskChangedListeners.registerListener(listener);
	}

	/**
	 * Returns to InProgress and rolls back the current working task. It then re-registers for its
	 * completion, because onTaskCompleted unregistered from all of them.
	 */
	public void rollbackComplete() {
		try {
			setStatus(TaskStatus.InProgress);
			_workingTask.rollbackComplete();
			_workingTask.registerTaskCompletedListener(this);
		} catch (FailedToSaveTaskException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void setCreatedAt(DateTime createdAt) {
		this._createdAt = createdAt;
	}

	public void setFormTypeId(UUID value) {
		_formTypeId = value;
	}

	public void setMandatory(boolean value) {
		_isMandatory = value;
	}

	public void setName(String name) {
		_name = name;
	}

	/**
	 * The field is assigned before storage writes it, so it keeps the new value even if storage
	 * throws.
	 */
	public void setNavigationHistory(INavigationHistory value)
			throws FailedToStoreNavigationHistoryException {
		_navigationHistory = value;
		getStorageHandler().setNavigationHistory(this, value);
	}

	public void setScheduled(boolean scheduled) {
		_isScheduled = scheduled;
	}

	/**
	 * Changes only the in-memory status without writing the file, and always fires the event, even
	 * when the status is unchanged.
	 */
	public void setStatusInternal(TaskStatus status) {
		_status = status;
		onPropertyChanged("Status"); //$NON-NLS-1$
	}

	/**
	 * Same path as setStatus: it refuses deleted tasks and writes the file before changing memory.
	 */
	public void setStatusViaEditor(TaskStatus status)
			throws FailedToSaveTaskException {
		setStatus(status);
	}

	public void setTaskQueueId(UUID value) {
		_taskQueueId = value;
	}

	public void setUserDisplayName(String value) {
		_userDisplayName = value;
	}

	public void setUserName(String value) {
		_userName = value;
	}

	/**
	 * An unmatched id leaves the current working task as it was, and no working task changed event
	 * is fired.
	 */
	public void setWorkingTaskId(UUID id) {
		for (WorkingTask wt : _workingTasks) {
			if (wt.getId().equals(id)) {
				_workingTask = wt;
				break;
			}
		}
	}

	public void start() throws FailedToSaveTaskException {
		setStatus(TaskStatus.InProgress);
	}

	public void unregisterAbandonedListener(TaskAbandonedEventListener listener) {
		_abandonedListeners.unregisterListener(listener);
	}

	@Override
	public void unregisterPropertyChangedListener(
			PropertyChangedListener listener) {
		_propertyChangeListeners.unregisterListener(listener);
	}

	public void unregisterWorkingTaskChangedEventListener(
			WorkingTaskChangedEventListener listener) {
		_workingTaskChangedListeners.unregisterListener(listener);
	}

	/**
	 * Only a task that has not been started takes the update. Its working task data, name and
	 * creation time are refreshed and the whole file is rewritten; started tasks ignore the call.
	 */
	public void update(TaskUpdateInfo taskUpdateInfo)
			throws FailedToSaveTaskException {
		try {
			if (!this.hasBeenStarted()) {
				String taskData = taskUpdateInfo.getTaskData().getTaskData();
				_workingTask.update(taskData);

				if (doesFormDefinitionExist()) {
					_name = _workingTask.buildTaskName();
				} else {
					_name = ApplicationBase.getGlobalContext().getString(
							R.string.business_form_definition_not_found,
							getFormTypeId());
				}

				_createdAt = _workingTask.getCreatedAt();

				this.save();
			}
		} catch (IOException | UnknownFormException | FailedToLoadTaskException ex) {
			throw new FailedToSaveTaskException(ex.getMessage(), ex);
		}
	}

	/**
	 * Rebuilds the name from the working task and patches only "name" in the stored file.
	 */
	public void updateName() throws UnknownFormException,
			FailedToSaveTaskException, IOException {
		_name = _workingTask.buildTaskName();
		savePropertyValueToFile("name", _name);
	}

	/**
	 * Returns true only when the recomputed name differs and was saved. An unscheduled task whose
	 * current name is empty gets the unscheduled label instead of the built name. Any exception is
	 * printed and gives false.
	 */
	public boolean updateTaskAfterFormChange() {
		try {
			String name;

			if (this.doesFormDefinitionExist()) {
				name = _workingTask.buildTaskName();
				if (!getIsScheduled() && StringUtility.isNullOrEmpty(_name)) {
					name = ApplicationBase.getGlobalContext()
							.getString(R.string.business_unscheduled_task);
				}
			} else {
				name = ApplicationBase.getGlobalContext().getString(
						R.string.business_form_definition_not_found,
						this.getFormTypeId());
			}
			
			if (name.equals(_name)) {
				return false;
			}

			_name = name;
			savePropertyValueToFile("name", name);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
