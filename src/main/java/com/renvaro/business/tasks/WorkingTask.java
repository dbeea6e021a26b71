/*
 * Wraps one task's data as an editable in-progress task, with a wrapper for each subtask. The task
 * can be built from task XML, reloaded from its encrypted in-progress file, or wrapped from
 * existing subtask data. A new task built from XML turns inline Base64 attachment data into
 * encrypted attachment files, saves itself, then queues its resource downloads. Subtasks never
 * write files themselves: saving climbs to the root, whose file holds the whole tree. Because each
 * ancestor holds an entry for this task in its own tree, adding subtasks and saving JSON push
 * changes down to it by following a path of ids.
 */
package com.renvaro.business.tasks;

import org.joda.time.DateTime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.FormManager;
import com.renvaro.business.R;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.IFormDefinition;
import com.renvaro.business.forms.ITask;
import com.renvaro.business.forms.ITaskEnvironment;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.forms.dataitems.AttachmentTaskDataItem;
import com.renvaro.business.forms.dataitems.DateTimeDataItem;
import com.renvaro.business.forms.dataitems.ImageDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItemContainer;
import com.renvaro.business.forms.dataitems.TaskGroupDataItem;
import com.renvaro.business.forms.dataitems.TaskItemGroup;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.common.FileUtility;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.format.DateTimeFormat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class WorkingTask implements ITask {

    /**
     * Names the task file and attachment files, and is matched in applyFormData; a root takes it
     * from the queue entry, a subtask from its data's id.
     */
    private UUID _id;
    /**
     * True only after one of the constructors that parses task XML.
     */
    private boolean _isNew;
    private TaskWithData _taskWithData;
    /**
     * Kept in step with the subtasks inside _taskWithData; addSubTask, removeSubTask and update
     * change both.
     */
    private List<WorkingTask> _subTasks = new ArrayList<WorkingTask>();
    /**
     * Looked up lazily by getFormDefinition and then reused.
     */
    private IFormDefinition _formDefinition;
    private WorkingTask _parent;
    /**
     * Decides whether saveToFile writes this task's file or delegates to the parent; getIsSubTask
     * checks _parent instead, and the constructors set the two consistently.
     */
    private boolean _isSubTask;
    private TaskCompletedEventListenerSupport _taskCompletedSupport = new TaskCompletedEventListenerSupport();

    public WorkingTask(Task task, String taskXml) throws FailedToLoadTaskException, FailedToSaveTaskException
    {
        super();

        // The id comes from the queue entry rather than from the parsed data, so the file name
        // matches the queue.
        _id = task.getTaskQueueId();
        createTaskData(taskXml);

        // Subtask wrappers must exist before populateAttachments, because that method reaches
        // subtasks through getSubTasks.
        for (TaskWithData subTaskTwd : _taskWithData.getSubTasks()) {
            WorkingTask workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(subTaskTwd, this);
            _subTasks.add(workingTask);
        }

        // Runs before saving so that the file stores attachment ids instead of the inline Base64
        // data.
        populateAttachments(_taskWithData);

        _isNew = true;

        saveToFile();

        // Downloads are requested only after the task is on disk.
        for (String resourceName : _taskWithData.getResourceNames()) {
            TaskResourceManager.Instance.processRequestDownload(resourceName, null);
        }
    }

    /**
     * Applies form data received for a task (JSON with "dataItems" and "groupDataItems", as a
     * request's reply carries it) to the working task with the given id: this one or one of its
     * subtasks. Items replace those of the same name. Nothing is saved here; data that is not
     * such JSON is logged and leaves the task unchanged.
     */
    public void applyFormData(String formData, String workingTaskId) {
        if (getId().toString().equals(workingTaskId)) {
            try {
                updateData(new JSONObject(formData));
            } catch (JSONException e) {
                EventLog.logException(e, "Unable to apply form data to task %1$s", workingTaskId);
            }
        } else {
            for (WorkingTask subTask : _subTasks) {
                subTask.applyFormData(formData, workingTaskId);
            }
        }
    }

    public Attachment addAttachment(OutputStream attachmentStream)
    {
        return null;
    }

    @Override
    public Attachment addAttachment(byte[] data)
    {
        // Stays null until the data allocates an entry, so the rollback below only removes an
        // entry that exists.
        Attachment attachment = null;
        try {
            attachment = _taskWithData.addAttachment();

            // For attachment id 3 the file is "<task id>_3.att" in the in-progress directory, so
            // names are unique per task and attachment.
            String fileName = String.format("%1$s_%2$d.att", _id.toString(), attachment.getId());
            attachment.setFile(new File(TaskManager.getInProgressTasksDirectory(), fileName));

            saveAttachment(data, attachment.getFile());
        } catch (Exception e) {
            // saving can fail with an IOException or a security exception that is not declared
            if ((e instanceof IOException || e instanceof GeneralSecurityException) && attachment != null) {
                // Drops the entry so that no attachment points at a file that was never written;
                // the exception still propagates.
                _taskWithData.removeAttachment(attachment.getId());
            }
            throw e;
        }

        return attachment;
    }

    public Attachment addAttachment(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Stored as JPEG at quality 70, whatever format the bitmap came from.
            image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] bytes = stream.toByteArray();

            return addAttachment(bytes);
        } catch (Exception e) {
            // addAttachment(byte[]) can throw these without declaring them
            if (!(e instanceof GeneralSecurityException) && !(e instanceof IOException)) {
                throw e;
            }
            // An I/O or security failure is only printed, and the caller gets null; any other
            // exception propagates.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reopens an in-progress task from its file. Attachments are not converted and nothing is
     * saved.
     */
    public WorkingTask(Task task) throws AuthenticationException,
            EncryptionUnavailableException, FailedToLoadTaskException,
            IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        _id = task.getTaskQueueId();
        _isNew = false;

        loadTaskData();

        for (TaskWithData subTaskTwd : _taskWithData.getSubTasks()) {
            WorkingTask workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(subTaskTwd, this);
            _subTasks.add(workingTask);
        }
    }

    public void save() throws FailedToSaveTaskException, IOException {
        // Saves without merging attachment data first; complete and rollbackComplete pass true
        // instead.
        saveTaskData(false);
    }

    /**
     * Creates a new subtask from XML under an existing working task; its id is the data's own id.
     */
    public WorkingTask(WorkingTask parent, String taskXml) throws FailedToLoadTaskException, FailedToSaveTaskException {
        createTaskData(taskXml);
        this._id = _taskWithData.getId();
        _isNew = true;
        // _parent is set before the parent registers this task, but the save below only works once
        // _isSubTask is set, so this order must be kept.
        _parent = parent;
        parent.addSubTask(this);
        _isSubTask = true;
        // Delegates up the chain, so the root's file is rewritten with the new subtask in it.
        saveToFile();
    }

    /**
     * Wraps subtask data that has already been loaded, recursing through the factory; it neither
     * saves nor converts attachments.
     */
    public WorkingTask(TaskWithData taskWithData, WorkingTask parent) {
        _id = taskWithData.getId();
        _isNew = false;
        _taskWithData = taskWithData;
        _parent = parent;
        _isSubTask = parent != null;

        for (TaskWithData subTaskTwd : taskWithData.getSubTasks()) {
            WorkingTask workingTask = TaskManager.getWorkingTaskFactory().createWorkingTask(subTaskTwd, this);
            _subTasks.add(workingTask);
        }
    }

    private void createTaskData(String taskXml) throws FailedToLoadTaskException {
        _taskWithData = TaskManager.getTaskStorageHandler().loadTaskWithData(taskXml);
    }

    private static File getInProgressFilePath(UUID taskId) {
        // Yields a file in the in-progress directory named from the task id with the extension
        // "task".
        return new File(TaskManager.getInProgressTasksDirectory(), getTaskFileName(taskId));
    }

    private static String getTaskFileName(UUID taskId) {
        return FileUtility.changeExtension(taskId.toString(), "task");
    }

    private void loadTaskData() throws AuthenticationException,
            EncryptionUnavailableException, FailedToLoadTaskException,
            IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ShortBufferException {
        // Reads and decrypts the whole task XML, which is then parsed like fresh XML.
        String taskXml = EncryptedDataSerialiser.load(getInProgressFilePath(_id));
        createTaskData(taskXml);
    }

    /**
     * Turns each attachment item that has inline Base64 data but no attachment id into a stored
     * attachment. Groups and subtasks are handled by recursing.
     */
    private void populateAttachments(TaskDataItemContainer taskWithData) {
        if (taskWithData.getDataItems() != null) {
            for (TaskDataItem dataItem : taskWithData.getDataItems()) {
                if (dataItem instanceof AttachmentTaskDataItem) {
                    AttachmentTaskDataItem attachmentTaskDataItem = (AttachmentTaskDataItem)dataItem;
                    // Items that are already converted have an id and no data, so running this
                    // twice does not duplicate files.
                    if(attachmentTaskDataItem.getAttachmentId() == null && !StringUtility.isNullOrEmpty(attachmentTaskDataItem.getBase64Data())) {
                        try {
                            // These bytes are the Base64 text itself; each branch decodes them.
                            byte[] bytes = attachmentTaskDataItem.getBase64Data().getBytes();

                            Attachment attachment;
                            if(attachmentTaskDataItem instanceof ImageDataItem) {
                                byte[] imageBytes = Base64.decode(bytes, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                // An image that BitmapFactory cannot decode yields null; the item
                                // then keeps its Base64 data and no file is made.
                                attachment = bitmap != null ? addAttachment(bitmap) : null;
                            } else {
                                attachment = addAttachment(Base64.decode(bytes, Base64.DEFAULT));
                            }

                            if (attachment != null) {
                                // Data is cleared and the id set only on success, so a failed item
                                // is retried on a later run.
                                attachmentTaskDataItem.setBase64Data(null);
                                attachmentTaskDataItem.setAttachmentId(attachment.getId());
                            }
                        } catch (Exception e) {
                            // addAttachment can throw these without declaring them
                            if (!(e instanceof GeneralSecurityException) && !(e instanceof IOException)) {
                                throw e;
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if(taskWithData.getGroups() != null) {
            for (TaskGroupDataItem itemGroup : taskWithData.getGroups()) {
                // Each repeat of a repeating group is its own container, handled by the same
                // rules.
                for(TaskItemGroup repeatingData : itemGroup.getItemGroups()) {
                    populateAttachments(repeatingData);
                }
            }
        }

        // Subtasks are visited only from the call on this task's own data, not from group calls.
        // Each subtask's call then reaches its own subtasks, and attachments land in that
        // subtask's data under its id.
        if(taskWithData == _taskWithData && getSubTasks() != null) {
            for (WorkingTask subTask : getSubTasks()) {
                subTask.populateAttachments(subTask._taskWithData);
            }
        }
    }

    private void saveAttachment(final byte[] data, File attachmentFile)
    {
        // The file holds the encrypted Base64 text of the bytes, not the raw bytes.
        final String base64Data = Base64.encodeToString(data, Base64.DEFAULT);
        EncryptedDataSerialiser.save(base64Data, attachmentFile);
    }

    private void saveToFile() throws FailedToSaveTaskException {
        // Only the root writes: a subtask's call climbs to the top and serialises the whole tree
        // into the root's file.
        if(_isSubTask)
            _parent.saveToFile();
        else
            EncryptedDataSerialiser.save(TaskManager.getTaskStorageHandler().getTaskWithDataAsString(_taskWithData), getInProgressFilePath(_id));
    }

    /**
     * Adds the subtask locally, then replaces its entry in every ancestor's tree. For grandparent
     * G, parent P (this task) and new subtask S, the ids start as [P], and G's tree finds P and
     * swaps in S. The ids then become [G, P], so a great-grandparent would walk G, then P.
     */
    public void addSubTask(WorkingTask subTask) {
        _subTasks.add(subTask);
        _taskWithData.addSubTask(subTask.getTaskWithData());

        WorkingTask parent = _parent;
        ArrayList<UUID> taskIds = new ArrayList<UUID>();
        taskIds.add(0, getId());
        while (parent != null) {
            TaskWithData parentRoot = parent.getTaskWithData();
            for (UUID id : taskIds) {
                parentRoot = parentRoot.getSubTask(id);
            }
            // Removing first keeps a single entry for the subtask when it was already present.
            parentRoot.removeSubTask(subTask.getTaskWithDataId());
            parentRoot.addSubTask(subTask.getTaskWithData());

            taskIds.add(0, parent.getId());
            parent = parent.getParent();
        }
    }

    /**
     * Joins the display values of the form's name fields, in form order, with spaces between them;
     * fields whose items are missing are skipped.
     */
    public String buildTaskName() throws UnknownFormException, IOException {
        StringBuilder name = new StringBuilder();

        Collection<String> nameFields = getFormDefinition().getNameFields();
        if (nameFields != null) {
            for (String nameItemId : nameFields) {
                TaskDataItem item = _taskWithData.findItem(nameItemId);
                if (item != null) {
                    name.append(item.getDisplayValue());
                    name.append(" ");
                }
            }
        }

        // Drops the trailing space: "Ann" and "Lee" give "Ann Lee ", which becomes "Ann Lee".
        String trimmedName = name.length() > 0 ? name.substring(0, name.length() - 1) : name.toString();
        trimmedName = trimmedName.trim();
        // Only an unscheduled task falls back to the localized placeholder; a scheduled task can
        // return an empty name.
        if (!getIsScheduled() && StringUtility.isNullOrEmpty(trimmedName)) {
            return ApplicationBase.getGlobalContext().getString(R.string.business_unscheduled_task);
        }

        return trimmedName;
    }

    public void complete() throws UnknownFormException, FailedToSaveTaskException, IOException {
        // The form version is looked up before saving, so an unknown form stops completion before
        // anything is written, although the time is already set in memory.
        _taskWithData.setCompletedAt(new DateTime());
        _taskWithData.setFormVersion(getFormDefinition().getVersion());
        saveTaskData(true);

        // Listeners are told only after the save has succeeded.
        if(_taskCompletedSupport.hasListeners()) {
            _taskCompletedSupport.fireEvent(new EventObject(this));
        }
    }

    /**
     * Wraps the given data element in a "Task" element that carries the task's identity and form
     * attributes. It must belong to the document that creates the new element.
     */
    @Override
    public Element createTaskXml(Element taskDataElement) {
        try {
            Document document = taskDataElement.getOwnerDocument();

            Element taskElement = document.createElement("Task");
            taskElement.appendChild(taskDataElement);
            taskElement.setAttribute("id", _taskWithData.getId().toString());
            taskElement.setAttribute("userName", getUserName());
            taskElement.setAttribute("formTypeId", getFormTypeId().toString());
            taskElement.setAttribute("formTypeName", getFormTypeName());
            taskElement.setAttribute("isScheduled", Boolean.toString(getIsScheduled()));
            // Written as year/month/day followed by 24-hour time, for example "yyyy/MM/dd
            // HH:mm:ss".
            taskElement.setAttribute("createdAt", getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            taskElement.setAttribute("formVersion", Integer.toString(getFormDefinition().getVersion()));

            // Only subtasks carry "parentTaskId".
            if(getParent() != null) {
                taskElement.setAttribute("parentTaskId", _parent.getId().toString());
            }

            return taskElement;
        }
        catch(UnknownFormException | IOException e) {
            // Checked failures are rethrown unchecked, so callers of this method need not handle
            // them.
            throw new RuntimeException(e);
        }
        catch(Exception e) {
            // an XmlPullParserException can arrive without being declared
            if (e instanceof XmlPullParserException) {
                throw new RuntimeException(e);
            }
            throw e;
        }
    }

    @Override
    public void delete() {
        // Deletes this task's attachment files and its in-progress file. Parents and other
        // subtasks are not touched.
        EventLog.addLogEntry(LogSeverity.Information, "Deleting working task ID " + this._id);
        //delete all users attachments if we have any.
        for (Attachment attachment : _taskWithData.getAttachments()) {
            attachment.delete();
        }

        File taskFile = getInProgressFilePath(_id);
        taskFile.delete();
    }

    @Override
    public void deleteAttachment(int attachmentId)
    {
        // The entry is read before it is removed, so its file is still known for deletion
        // afterwards.
        Attachment attachment = _taskWithData.getAttachment(attachmentId);
        _taskWithData.removeAttachment(attachmentId);

        File attachmentFile = attachment.getFile();
        attachmentFile.delete();
    }

    @Override
    public Attachment getAttachment(int attachmentId)
    {
        return _taskWithData.getAttachment(attachmentId);
    }

    public File getAttachmentFile(int attachmentId)
    {
        return _taskWithData.getAttachment(attachmentId).getFile();
    }

    @Override
    public DateTime getCreatedAt() {
        return _taskWithData.getCreatedAt();
    }

    @Override
    public ITaskEnvironment getEnvironment() {
        return new TaskEnvironment();
    }

    /**
     * The end of the time in which the task is to be done: the value of its date/time item named
     * "EndDateTime", or null when it has none.
     */
    public Date getEndDateTime() {
        return getDateTimeItemValue("EndDateTime");
    }

    /**
     * The start of the time in which the task is to be done: the value of its date/time item
     * named "StartDateTime", or null when it has none.
     */
    public Date getStartDateTime() {
        return getDateTimeItemValue("StartDateTime");
    }

    /**
     * Returns null when the item is missing, is not a date/time item, or holds no value.
     */
    private Date getDateTimeItemValue(String itemName) {
        TaskDataItem item = _taskWithData.findItem(itemName);
        if (item instanceof DateTimeDataItem && ((DateTimeDataItem) item).getValue() != null) {
            return ((DateTimeDataItem) item).getValue().toDate();
        }
        return null;
    }

    public Collection<TaskFlag> getFlags() {
        return _taskWithData.getFlags();
    }

    @Override
    public IFormDefinition getFormDefinition() throws UnknownFormException,
            IOException {
        if (_formDefinition == null) {
            FormManager formManager = FormManager.getInstance();

            // Resolved from the form type id on first use; setFormDefinition can supply it ahead
            // of that.
            _formDefinition = formManager.getFormDefinition(this.getFormTypeId());
        }

        return _formDefinition;
    }

    @Override
    public UUID getFormTypeId() {
        return _taskWithData.getFormTypeId();
    }

    @Override
    public String getFormTypeName() {
        return _taskWithData.getFormTypeName();
    }

    @Override
    public UUID getId() {
        return _id;
    }

    public boolean getIsNew() {
        return _isNew;
    }

    @Override
    public boolean getIsScheduled() {
        return _taskWithData.getIsScheduled();
    }

    @Override
    public boolean getIsSubTask() {
        // Based on _parent, whereas saving uses _isSubTask.
        return _parent != null;
    }

    public WorkingTask getParent() {
        return _parent;
    }

    public List<WorkingTask> getSubTasks() {
        return _subTasks;
    }

    public TaskWithData getTaskWithData() {
        return _taskWithData;
    }

    public UUID getTaskWithDataId() {
        return _taskWithData.getId();
    }

    @Override
    public String getUserName() {
        return _taskWithData.getUserName();
    }

    @Override
    public boolean isMandatory() {
        return _taskWithData.isMandatory();
    }

    public boolean isNew() {
        return _isNew;
    }

    public void registerTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.registerListener(listener);
    }

    /**
     * Unlike addSubTask, this leaves ancestors' trees and the file unchanged until the next save.
     */
    public void removeSubTask(WorkingTask taskToRemove) {
        _subTasks.remove(taskToRemove);
        _taskWithData.removeSubTask(taskToRemove.getId());
    }

    public void rollbackComplete() {
        try {
            // Undoes complete by clearing the time, then saves with attachment data merged again;
            // any failure is rethrown unchecked.
            _taskWithData.setCompletedAt(null);

            saveTaskData(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void saveTaskData(boolean ensureDependentDataIsMerged) throws FailedToSaveTaskException, IOException {
        // True merges attachment data into the task data before writing.
        if(ensureDependentDataIsMerged) {
            _taskWithData.mergeAttachmentData();
        }

        saveToFile();
    }

    public JSONObject saveToJson() throws JSONException {
        return _taskWithData.saveToJson();
    }

    public void setFormDefinition(IFormDefinition formDefinition) {
        _formDefinition = formDefinition;
    }

    public void unregisterTaskCompletedListener(TaskCompletedEventListener listener) {
        _taskCompletedSupport.unregisterListener(listener);
    }

    /**
     * Replaces the data with newly parsed XML and rebuilds every subtask wrapper from it, so old
     * wrappers are dropped. Inline attachments are converted, but nothing is saved and _isNew
     * stays as it is.
     */
    public void update(String taskXml) throws FailedToLoadTaskException {
        createTaskData(taskXml);
        _subTasks.clear();
        for (TaskWithData subTaskTwd : _taskWithData.getSubTasks()) {
            _subTasks.add(TaskManager.getWorkingTaskFactory().createWorkingTask(subTaskTwd, this));
        }
        populateAttachments(_taskWithData);
    }

    public void updateData(JSONObject data) throws JSONException {
        _taskWithData.updateFromJson(data);
    }

    /**
     * Loads the JSON into this task's data, then into this task's entry in each ancestor's tree,
     * using the same id-path walk as addSubTask. It then saves the whole tree through the root.
     */
    public void save(JSONObject json)
            throws FailedToSaveTaskException, JSONException {
        _taskWithData.loadFromJson(json);

        TaskWithData currentTask = null;

        WorkingTask parent = _parent;
        ArrayList<UUID> taskIds = new ArrayList<UUID>();
        taskIds.add(0, getId());
        while (parent != null) {
            currentTask = parent.getTaskWithData();
            for (UUID id : taskIds) {
                currentTask = currentTask.getSubTask(id);
            }
            currentTask.loadFromJson(json);

            taskIds.add(0, parent.getId());
            parent = parent.getParent();
        }

        // Re-adds each wrapper's current data, so loading the JSON cannot leave stale or missing
        // subtask entries behind.
        for(WorkingTask subTask : _subTasks) {
            _taskWithData.removeSubTask(subTask.getId());
            _taskWithData.addSubTask(subTask.getTaskWithData());
        }

        saveToFile();
    }


}
