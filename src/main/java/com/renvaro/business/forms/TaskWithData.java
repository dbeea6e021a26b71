/*
 * Holds one form task: its identity and metadata, its data items, attachments, sub-tasks, resource
 * names and flags, and converts all of it to and from XML and JSON. Each loader clears its
 * collection and refills it from the input. XML loading reads the task attributes, data items,
 * attachments and flags, while JSON loading also reads group items, sub-tasks and resource names.
 * Sub-tasks are SubTask wrappers around nested TaskWithData objects linked back by parent id, and
 * the user name setters and attachment merging recurse into them. Attachment access locks the
 * attachment list itself, while whole-task JSON load and save lock the task object.
 */
package com.renvaro.business.forms;

import org.joda.time.DateTime;

import android.util.Base64;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.forms.dataitems.AttachmentTaskDataItem;
import com.renvaro.business.forms.dataitems.SubTaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItem;
import com.renvaro.business.forms.dataitems.TaskDataItemContainer;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.format.DateTimeFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A task whose own fields sit beside the data-item and group-item handling it inherits from
 * TaskDataItemContainer.
 */
public class TaskWithData extends TaskDataItemContainer
{
    /**
     * Kept in load or insertion order, and searched linearly by id in getSubTask, removeSubTask
     * and getSubTasks.
     */
    private ArrayList<SubTask> _subTasks = new ArrayList<SubTask>();
    /**
     * Null for a top-level task, which is what isSubTask tests; addSubTask sets it on the child to
     * this task's id.
     */
    private UUID _parentTaskId;
	/**
	 * Most methods touching this list first synchronize on the list itself, so that lock also
	 * guards attachment id allocation.
	 */
	private ArrayList<Attachment> _attachments = new ArrayList<Attachment>();
	/**
	 * Only loadFromJson fills this list and only saveToJson writes it; the XML path leaves it
	 * untouched.
	 */
	private ArrayList<String> _resourceNames = new ArrayList<String>();
    private ArrayList<TaskFlag> _taskFlags = new ArrayList<TaskFlag>();

    /**
     * Delegates to loadFromXml(Document), which needs a Task element somewhere in the document or
     * throws IllegalArgumentException.
     */
    public static TaskWithData create(Document taskXml)
    {
        TaskWithData task = new TaskWithData();
        task.loadFromXml(taskXml);
        return task;
    }

    /**
     * The element itself must be named Task, otherwise loadFromXml throws
     * IllegalArgumentException.
     */
    public static TaskWithData create(Element taskXml)
    {
        TaskWithData task = new TaskWithData();
        task.loadFromXml(taskXml);
        return task;
    }

    /**
     * Starts as a random UUID, so a new task has an id before any load, and an XML load without an
     * id attribute keeps it.
     */
    private UUID _id = UUID.randomUUID();
    private DateTime _createdAt;
    private String _userName;
    private String _userDisplayName;
    private UUID _formTypeId;
    private String _formTypeName;
    /**
     * Defaults to true only for tasks built in code, because loadFromXml sets it from
     * Boolean.parseBoolean, which yields false when the attribute is absent.
     */
    private boolean _isScheduled = true;
	private boolean _isMandatory;
	public boolean isMandatory() { return _isMandatory; }
	public void setMandatory(boolean value) { _isMandatory = value; }
    private DateTime _completedAt;
	/**
	 * Boxed so that null can mean no version; saveToJson and saveToXml leave the value out while
	 * it is null.
	 */
	private Integer _formVersion;
	private int _minimumFormVersion;
    /**
     * getElementsByTagName matches descendants at any depth, so Flag elements nested below the
     * Flags element are also loaded.
     */
    private void loadTaskFlags(Element flagsElement)
    {
        _taskFlags.clear();
        if (flagsElement != null) {
            NodeList flagsElements = flagsElement.getElementsByTagName("Flag");
            for (int f = 0 ; f < flagsElements.getLength() ; ++f) {
                Element flagElement = (Element)flagsElements.item(f);
                TaskFlag flag = new TaskFlag(flagElement);
                this._taskFlags.add(flag);
            }
        }
    }
    /**
     * Entries that are not JSON objects are skipped, because optJSONObject returns null for them.
     */
    private void loadTaskFlags(JSONArray flagsElement) throws JSONException
    {
        _taskFlags.clear();
        if (flagsElement != null) {
            for (int f = 0; f < flagsElement.length(); ++f) {
                JSONObject flagElement = flagsElement.optJSONObject(f);
                if (flagElement != null)
                {
                    TaskFlag flag = new TaskFlag(flagElement);
                    this._taskFlags.add(flag);
                }
            }
        }
    }

    /**
     * Only the first Task element in document order is loaded; any others are ignored.
     */
    public void loadFromXml(Document taskXml)
	{
		 Element taskElement = (Element)taskXml.getElementsByTagName("Task").item(0);
		if (taskElement == null)
			throw new IllegalArgumentException("Task element was not found");
		loadFromXml(taskElement);
	}

	public void loadFromXml(Element taskElement)
	{
		if (!taskElement.getNodeName().equals("Task"))
		{
			throw new IllegalArgumentException("Task expects 'Task' element, actual element name was " + taskElement.getNodeName());
		}

		try
		{
			String stringValue;

			// DOM getAttribute returns an empty string for a missing attribute, so an absent id
			// leaves the current id in place.
			stringValue = taskElement.getAttribute("id");
	        if (!StringUtility.isNullOrEmpty(stringValue))
				setId(UUID.fromString(stringValue));

			setUserName(taskElement.getAttribute("userName"));
			// createdAt is required: an empty or malformed value fails to parse and is rethrown
			// below as IllegalArgumentException. The format is a four-digit year with
			// slash-separated date parts and 24-hour time.
			setCreatedAt(DateTime.parse(taskElement.getAttribute("createdAt"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
	        stringValue = taskElement.getAttribute("formTypeId");
	        // A missing formTypeId falls back to a fixed UUID rather than null, so the save
	        // methods can call toString on it.
	        if (StringUtility.isNullOrEmpty(stringValue))
	        	setFormTypeId(UUID.fromString("00000000-0000-0000-0000-000000000000"));
	        else
	        	setFormTypeId(UUID.fromString(stringValue));
	        setFormTypeName(taskElement.getAttribute("formTypeName"));
	        // parseBoolean returns true only for "true" in any letter case; any other text, or a
	        // missing attribute, gives false.
	        setIsScheduled(Boolean.parseBoolean(taskElement.getAttribute("isScheduled")));
			setMandatory(Boolean.parseBoolean(taskElement.getAttribute("isMandatory")));
	        stringValue = taskElement.getAttribute("completedAt");
	        if (!StringUtility.isNullOrEmpty(stringValue))
	        	setCompletedAt(DateTime.parse(stringValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            stringValue = taskElement.getAttribute("parentTaskId");
            if (!StringUtility.isNullOrEmpty(stringValue))
                setParentTaskId(UUID.fromString(stringValue));
            stringValue = taskElement.getAttribute("minimumFormVersion");
			// A missing minimumFormVersion becomes 0, while non-numeric text throws
			// NumberFormatException and ends up wrapped by the catch below.
			setMinimumFormVersion(StringUtility.isNullOrEmpty(stringValue) ? 0 : Integer.parseInt(stringValue));
			stringValue = taskElement.getAttribute("formVersion");
			// When formVersion is absent the previous value is kept rather than reset to null.
			if (!StringUtility.isNullOrEmpty(stringValue))
				setFormVersion(Integer.parseInt(stringValue));
		}
		catch (Exception e) {

			// Setters that ran before the failing attribute keep their new values, and the data
			// items, attachments and flags are not loaded at all.
			throw new IllegalArgumentException("Error parsing Task XML: " + e.getMessage(), e);
		}						

		// If no DataItems element exists, item(0) is null and loadDataFromXml receives null.
		Element dataItems = (Element)taskElement.getElementsByTagName("DataItems").item(0);
		loadDataFromXml(dataItems, true);
        
        Element attachmentElement = (Element)taskElement.getElementsByTagName("Attachments").item(0);
        loadAttachments(attachmentElement);

        Element flagsElement = (Element)taskElement.getElementsByTagName("Flags").item(0);
        // This path does not read sub-tasks, resource names or group items, so whatever this
        // object already held for those stays.
        loadTaskFlags(flagsElement);
	}
	
	/**
	 * Parses the text with the application's shared JSON mapper into a JSONObject, then applies it
	 * through loadFromJson.
	 */
	public void loadFromJsonString(String jsonString) throws JSONException, JsonProcessingException
	{
		loadFromJson(ApplicationBase.getJSONMapper().readValue(jsonString, JSONObject.class));
	}

/**
 * Finds the named data item, which must be a SubTaskDataItem, then returns the sub-task whose id
 * equals that item's task id. It throws when the item is missing or of another type, but returns
 * null when no loaded sub-task matches.
 */
public TaskWithData getSubTask(String name)
{
	TaskDataItem dataItem = findItem(name);
	if (dataItem == null)
		throw new IllegalArgumentException(String.format("Cannot get sub-task: form item %1$s was not found", name));
	else if (!(dataItem instanceof SubTaskDataItem))
		throw new IllegalArgumentException(String.format("Cannot get sub-task: form item %1$s is of type %2$s", name, dataItem.getTypeName()));
	else
	{
		SubTaskDataItem subTaskDataItem = (SubTaskDataItem)dataItem;
		TaskWithData subTask = null;
		for (SubTask subTaskEntry : _subTasks)
		{
			if (subTaskDataItem.getTaskId().equals(subTaskEntry.getId()))
			{
				subTask = subTaskEntry.getTask();
				break;
			}
		}
		return subTask;
	}
}

	/**
	 * The new id is computed and the attachment added under one lock, so two concurrent calls
	 * cannot receive the same id; the nested lock in getNextAttachmentId is re-entrant.
	 */
	public Attachment addAttachment()
	{
        synchronized (_attachments) {
		int id = getNextAttachmentId();
		Attachment attachment = new Attachment(id);
		_attachments.add(attachment);
		return attachment;
		}
	}

	/**
	 * Searches under the attachment lock and throws IndexOutOfBoundsException, not null, when no
	 * attachment has the id.
	 */
	public Attachment getAttachment(int id)
	{
        synchronized (_attachments) {
        Attachment matchedAttachment = null;
		for (Attachment attachment : _attachments) {
			if (attachment.getId() == id) {
				matchedAttachment = attachment;
				break;
			}
		}
		if (matchedAttachment == null) {
			throw new IndexOutOfBoundsException(String.format("The specified attachment could not be found %d", id));
		}
		return matchedAttachment;
        }
	}

/**
 * Links the child by setting its parent id before wrapping it. The list is not checked for
 * duplicates, and this call takes no lock.
 */
public void addSubTask(TaskWithData subTask)
{
	subTask.setParentTaskId(_id);
	SubTask newSubTask = new SubTask(subTask);
	_subTasks.add(newSubTask);
}


/**
 * Removes only the first sub-task with the id and silently does nothing when none matches.
 */
public void removeSubTask(UUID subTaskId)
{
	SubTask matchingSubTask = null;
	for (SubTask subTask : _subTasks)
	{
		if (subTask.getId().equals(subTaskId))
		{
			matchingSubTask = subTask;
			break;
		}
	}
	if (matchingSubTask != null)
		_subTasks.remove(matchingSubTask);
}

	/**
	 * Does nothing when no attachment has the id; only the first match is removed.
	 */
	public void removeAttachment(int attachmentId)
	{
        synchronized (_attachments) {
		Attachment matchingAttachment = null;
		for (Attachment attachment : _attachments) {
			if (attachment.getId() == attachmentId) {
				matchingAttachment = attachment;
				break;
			}
		}
		if (matchingAttachment != null) {
			_attachments.remove(matchingAttachment);
		}
        }
	}

	/**
	 * Returns one more than the highest id in use, or 0 for an empty list. For ids 2, 0, 5 the
	 * loop gives 3, then stays 3, then 6, so freed gaps are never reused.
	 */
	private int getNextAttachmentId()
	{
		int retVal = 0;
        synchronized (_attachments) {
		for (Attachment attachment : _attachments) {
			if (retVal <= attachment.getId()) {
				retVal = attachment.getId() + 1;
			}
		}
		}
		return retVal;
	}

	/**
	 * Copies each attachment's bytes into the data item that references it, as Base64 text, and
	 * then repeats the merge in every sub-task.
	 */
	public void mergeAttachmentData() throws IOException
	{
		synchronized (_attachments) {
			if (_attachments.size() > 0) {
				ArrayList<AttachmentTaskDataItem> retVal = new ArrayList<AttachmentTaskDataItem>();
				// The inherited finder collects the data items that carry attachments, and it is
				// given the attachment count.
				findUsedDataItemsWithAttachments(retVal, _attachments.size());
				for (Attachment attachment : _attachments) {
					AttachmentTaskDataItem selectedDataItem = null;
					for (AttachmentTaskDataItem dataItem : retVal) {
						// Data items without an attachment id are skipped, and the int id is boxed
						// so that equals compares values.
						if (dataItem.getAttachmentId() != null && attachment != null && dataItem.getAttachmentId().equals(attachment.getId())) {
							selectedDataItem = dataItem;
							break;
						}
					}
					if (selectedDataItem != null)
						selectedDataItem.setBase64Data(Base64.encodeToString(attachment.getContent(), Base64.DEFAULT));
				}
			}
		}

        // Runs outside this task's attachment lock; each sub-task takes its own lock when it
        // merges.
        for (SubTask subTask : _subTasks)
        {
            subTask.getTask().mergeAttachmentData();
        }
	}
	

	public void setFormTypeId(UUID value) { _formTypeId = value; }
	public UUID getFormTypeId() { return _formTypeId; }
	public void setFormVersion(Integer value) { _formVersion = value; }
	public Integer getFormVersion() { return _formVersion; }
	public void setFormTypeName(String value) { _formTypeName = value; }
	public String getFormTypeName() { return _formTypeName; }
    public void setCreatedAt(DateTime value) { _createdAt = value; }
    public DateTime getCreatedAt() { return _createdAt; }
    public void setId(UUID value) { _id = value; }
    public UUID getId() { return _id; }
    public void setParentTaskId(UUID value) { _parentTaskId = value; }
    public UUID getParentTaskId() { return _parentTaskId; }
	public void setMinimumFormVersion(int value) { _minimumFormVersion = value; }
	public int getMinimumFormVersion() { return _minimumFormVersion; }
    /**
     * Pushes the name down to every sub-task, and each child's setter repeats this, so the whole
     * tree ends up with the same user name.
     */
    public void setUserName(String value) {
    	_userName = value;
    	for (TaskWithData subTask : this.getSubTasks())
    	{
    		subTask.setUserName(value);
    	}
    }
    public String getUserName() { return _userName; }
    /**
     * Propagates through the sub-task tree the same way as setUserName.
     */
    public void setUserDisplayName(String value) {
    	_userDisplayName = value;
    	for (TaskWithData subTask : this.getSubTasks())
    	{
    		subTask.setUserDisplayName(value);
    	}
    }
    public String getUserDisplayName() { return _userDisplayName; }
    public void setCompletedAt(DateTime value) { _completedAt = value; }
    public DateTime getCompletedAt() { return _completedAt; }

    public boolean getIsScheduled() { return _isScheduled; }
    public void setIsScheduled(boolean value) { _isScheduled = value; }

    /**
     * Only a non-null parent id makes this true; addSubTask or a parentTaskId value in the input
     * sets one.
     */
    public boolean isSubTask() { return _parentTaskId != null; }

    private static final int _indentSpaces = 4;

    /**
     * Replaces the inherited data-item list with items built from the JSON entries, skipping any
     * entry that is not an object.
     */
    @Override
    public void loadDataItems(JSONArray dataItems) throws JSONException
    {
        getDataItems().clear();
        if (dataItems != null) {
            for (int d = 0 ; d < dataItems.length() ; ++d) {
                JSONObject dataItemXml = dataItems.optJSONObject(d);
                if (dataItemXml != null) {
                    TaskDataItem dataItem = TaskDataItem.create(dataItemXml);
                    this.getDataItems().add(dataItem);
                }
            }
        }
    }

	/**
	 * Clears before loading, so a missing Attachments element leaves the task with no attachments;
	 * ids come from each element, not getNextAttachmentId.
	 */
	private void loadAttachments(Element attachmentElem) {
		synchronized (_attachments) {
			_attachments.clear();
			if (attachmentElem != null) {
				NodeList attachmentsElements = attachmentElem.getElementsByTagName("Attachment");
				for (int i = 0; i < attachmentsElements.getLength(); i++) {
					Element attachmentElement = (Element)attachmentsElements.item(i);
					Attachment attachment = new Attachment();
					attachment.loadFromXml(attachmentElement);
					_attachments.add(attachment);
				}
			}
		}
	}

	/**
	 * Same replace-all behavior as the XML variant, skipping entries that are not JSON objects.
	 */
	private void loadAttachments(JSONArray attachmentsElement) throws JSONException
	{
		synchronized (_attachments)
		{
			_attachments.clear();
			if (attachmentsElement != null)
			{
                for (int a = 0; a < attachmentsElement.length(); ++a)
				{
					JSONObject attachmentElement = attachmentsElement.optJSONObject(a);
					if (attachmentElement != null)
					{
						Attachment attachment = new Attachment();
						attachment.loadFromJson(attachmentElement);
						_attachments.add(attachment);
					}
				}
			}
		}
	}

	/**
	 * Each entry is stored as its toString form, so a numeric entry becomes its decimal text.
	 */
	private void loadResourceNames(JSONArray resourceNamesElement) throws JSONException
	{
		_resourceNames.clear();
		if (resourceNamesElement != null)
		{
			for (int r = 0; r < resourceNamesElement.length(); r++)
			{
                Object o = resourceNamesElement.get(r);
				String resourceName = (o != null ? o.toString() : "");
				if (resourceName != null)
				{
					_resourceNames.add(resourceName);
				}
			}
		}
	}

	/**
	 * A sub-task whose id equals this task's own id is dropped and logged, so a task can never
	 * contain itself. Any SubTaskDataItem that pointed at that id is reset to NotStarted with no
	 * task id.
	 */
	private void loadSubTasks(JSONArray subTasksElement) throws JSONException
	{
		_subTasks.clear();
		if (subTasksElement != null)
		{
            for (int s = 0 ; s < subTasksElement.length() ; ++s) {
                JSONObject subTaskElement = subTasksElement.optJSONObject(s);
                if (subTaskElement != null)
				{
					// getString throws JSONException when a sub-task entry has no id, which aborts
					// the whole load.
					if (_id.equals(UUID.fromString(subTaskElement.getString("id")))) {
						EventLog.addLogEntry(LogSeverity.Warning, String.format("Task %1$s contains a sub task with the same ID, the sub task has been removed", _id));
						// Relies on the data items already being loaded, which is why loadFromJson
						// calls loadDataItems before loadSubTasks.
						for (TaskDataItem dataItem : getDataItems()) {
							if (dataItem instanceof SubTaskDataItem) {
								SubTaskDataItem subTaskDataItem = (SubTaskDataItem)dataItem;
								if (_id.equals(subTaskDataItem.getTaskId())) {
									subTaskDataItem.setStatus("NotStarted");
									subTaskDataItem.setTaskId(null);
								}
							}
						}
					} else {
						SubTask subTask = new SubTask();
						subTask.loadFromJson(subTaskElement);
						_subTasks.add(subTask);
					}
                }
            }
		}
	}

    /**
     * Loads a Task from the supplied Json element
     * 
     * @param taskXml	The JSON representation of the Task
     * @throws JSONException
     */
    public void loadFromJson(JSONObject taskXml) throws JSONException
    {
        // Locks the task so that saveToJson, which takes the same lock, never sees a half-loaded
        // state; attachments then lock their own list inside this one.
        synchronized (this) {
            // These five fields are required; getString and getBoolean throw JSONException when a
            // key is missing, leaving earlier fields already overwritten.
            _id = UUID.fromString(taskXml.getString("id"));
            _createdAt = DateTime.parse(taskXml.getString("createdAt"), DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            _userName = taskXml.getString("userName");
            _formTypeName = taskXml.getString("formTypeName");
            _isScheduled = taskXml.getBoolean("isScheduled");
            try
            {
            // isMandatory is optional: a missing or non-boolean value makes it false instead of
            // failing the load.
            _isMandatory = taskXml.getBoolean("isMandatory");
            }
            catch (JSONException e)
            {
            	_isMandatory = false;
            }
            // isNull is true both for a missing key and for a JSON null, and either case, or an
            // empty string, gives UUIDUtility.Empty.
            String tmpString = (taskXml.isNull("formTypeId") ? null : taskXml.optString("formTypeId"));
            _formTypeId = StringUtility.isNullOrEmpty(tmpString) ? UUIDUtility.Empty : UUID.fromString(tmpString);
            tmpString = (taskXml.isNull("completedAt") ? null : taskXml.optString("completedAt"));
            // completedAt, parentTaskId and userDisplayName are only assigned when present, so
            // loading onto an existing object keeps their earlier values.
            if (!StringUtility.isNullOrEmpty(tmpString)) {
                _completedAt = DateTime.parse(tmpString, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            }
            tmpString = (taskXml.isNull("parentTaskId") ? null : taskXml.optString("parentTaskId"));
            if (!StringUtility.isNullOrEmpty(tmpString)) {
                _parentTaskId = UUID.fromString(tmpString);
            }
            tmpString = (taskXml.isNull("userDisplayName") ? null : taskXml.optString("userDisplayName"));
            if (!StringUtility.isNullOrEmpty(tmpString)) {
            	_userDisplayName = tmpString;
            }
            if (taskXml.has("minimumFormVersion")) {
                _minimumFormVersion = taskXml.getInt("minimumFormVersion");
            }
            // A new task is saved without a form version (saveToJson leaves a null one out).
            if (taskXml.has("formVersion")) {
                _formVersion = taskXml.getInt("formVersion");
            }
            // Order matters: data items must exist before loadSubTasks edits SubTaskDataItems. A
            // missing array reaches each loader as null, which clears that collection.
            loadDataItems(taskXml.optJSONArray("dataItems"));
            loadGroupItems(taskXml.optJSONArray("groupDataItems"));
            loadAttachments(taskXml.optJSONArray("attachments"));
            loadSubTasks(taskXml.optJSONArray("subTasks"));
            loadResourceNames(taskXml.optJSONArray("resourceNames"));
            loadTaskFlags(taskXml.optJSONArray("flags"));
        }
    }

    /**
     * Saves the dataItems list to an XML element
     * 
     * @return	An XML element containing the details of the dataItem
     */
    public Element getDataAsXml()
    {
        // Each call creates a fresh DOM document; the DataItems element is created in it but not
        // appended, and saveToXml later finds that document again through getOwnerDocument.
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element dataItemsElement = doc.createElement("DataItems");
            saveDataItemsToXml(dataItemsElement);
            return dataItemsElement;
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes data items in list order by delegating to each item's own saveToJson.
     */
    private JSONArray saveDataItemsToJson() throws JSONException
    {
        JSONArray dataItemsJson = new JSONArray();
        for (TaskDataItem dataItem : getDataItems()) {
            dataItemsJson.put(dataItem.saveToJson());
        }
        return dataItemsJson;
    }

	/**
	 * Takes the attachment lock so the list cannot change while it is being serialized.
	 */
	private JSONArray saveAttachmentsToJson() throws JSONException
	{
		synchronized (_attachments)
		{
			JSONArray attachmentsJson = new JSONArray();
			for (Attachment attachment : _attachments)
			{
				attachmentsJson.put(attachment.saveToJson());
			}
			return attachmentsJson;
		}
	}

	/**
	 * Each attachment's element must be created in the supplied document, because appendChild
	 * rejects nodes from another document.
	 */
	private Element saveAttachmentsToXml(Document xmlDOMDocument)
	{
		synchronized (_attachments)
		{
			Element attachmentsElement = xmlDOMDocument.createElement("Attachments");
			for (Attachment attachment : _attachments)
			{
				attachmentsElement.appendChild(attachment.saveToXml(xmlDOMDocument));
			}
			return attachmentsElement;
		}
	}

	/**
	 * Writes the names in list order as plain strings, which loadResourceNames reads back through
	 * toString.
	 */
	private JSONArray saveResourceNamesToJson()
	{
		JSONArray resourceNamesJson = new JSONArray();
		for (String resourceName : _resourceNames)
		{
			resourceNamesJson.put(resourceName);
		}
		return resourceNamesJson;
	}

	/**
	 * Each entry comes from SubTask.saveToJson, and loadSubTasks reads it back through
	 * SubTask.loadFromJson.
	 */
	private JSONArray saveSubTasksToJson() throws JSONException
	{
		JSONArray subTasksJson = new JSONArray();
		for (SubTask subTask : _subTasks)
		{
			subTasksJson.put(subTask.saveToJson());
		}
		return subTasksJson;
	}
	
    private JSONArray saveTaskFlagsToJson() throws JSONException
    {
        JSONArray flagsJson = new JSONArray();
        for (TaskFlag flag : _taskFlags)
        {
            flagsJson.put(flag.saveToJson());
        }
        return flagsJson;
    }
    /**
     * Unlike the attachment methods, this takes no lock and just appends each flag's element in
     * list order.
     */
    private Element saveTaskFlagsToXml(Document xmlDOMDocument)
    {
        Element flagsElement = xmlDOMDocument.createElement("Flags");
        for (TaskFlag flag : _taskFlags)
        {
            flagsElement.appendChild(flag.saveToXml(xmlDOMDocument));
        }
        return flagsElement;
    }

    /**
     * Saves a Task to a JSON element
     * 
     * @return	An JSON element containing the details of the Task
     * @throws JSONException
     */
    public JSONObject saveToJson() throws JSONException
    {
        // _createdAt and _formTypeId must be non-null here, because toString is called on them
        // directly.
        JSONObject taskJson = new JSONObject();
        synchronized (this) {
            taskJson.put("id", _id.toString());
            taskJson.put("createdAt", _createdAt.toString("yyyy/MM/dd HH:mm:ss"));
            taskJson.put("userName", _userName);
            taskJson.put("formTypeId", _formTypeId.toString());
            taskJson.put("formTypeName", _formTypeName);
            taskJson.put("isScheduled", _isScheduled);
			taskJson.put("isMandatory", _isMandatory);
			// Null optional fields and empty collections are left out entirely; the loader treats
			// a missing array as empty, so a save and reload gives the same result.
			if (_formVersion != null) {
				taskJson.put("formVersion", _formVersion);
            }
            taskJson.put("minimumFormVersion", _minimumFormVersion);
            if (_completedAt != null) {
                taskJson.put("completedAt", _completedAt.toString("yyyy/MM/dd HH:mm:ss"));
            }
            if (_parentTaskId != null) {
                taskJson.put("parentTaskId", _parentTaskId.toString());
            }
            if (_userDisplayName != null) {
            	taskJson.put("userDisplayName", _userDisplayName);
            }
            taskJson.put("dataItems", saveDataItemsToJson());
            taskJson.put("groupDataItems", saveGroupItemsToJson());
            if (_attachments.size() > 0) {
                taskJson.put("attachments", saveAttachmentsToJson());
            }
            if (_subTasks.size() > 0) {
                taskJson.put("subTasks", saveSubTasksToJson());
            }
            if (_resourceNames.size() > 0) {
                taskJson.put("resourceNames", saveResourceNamesToJson());
            }
            if (_taskFlags.size() > 0) {
                taskJson.put("flags", saveTaskFlagsToJson());
            }
        }
        return taskJson;
    }

    /**
     * Saves a Task to a JSON string
     * 
     * @return	A JSON string containing the details of the Task
     * @throws JSONException
     */
	public String saveToJsonString() throws JSONException, JsonProcessingException
	{
		// Serializes the JSONObject through the application's shared mapper, the same one
		// loadFromJsonString uses to read it back.
		return ApplicationBase.getJSONMapper().writeValueAsString(saveToJson());
	}
	
    /**
     * Saves a Task to an XML element
     * 
     * @return	A XML Element containing the details of the Task
     */
    public Element saveToXml()
    {
        // The data items are built first because their element's owner document is where the Task
        // element must be created.
        Node childXml = getDataAsXml();
        Document xmlDOMDocument = childXml.getOwnerDocument();
        Element taskElement = xmlDOMDocument.createElement("Task");
		// The XML form has no parentTaskId, userDisplayName, sub-tasks, resource names or group
		// items; only the JSON form carries those.
		taskElement.setAttribute("id", getId().toString());
		taskElement.setAttribute("userName", getUserName());
		// Uses the same pattern that loadFromXml parses, so createdAt and completedAt survive an
		// XML round trip.
		taskElement.setAttribute("createdAt", getCreatedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
		taskElement.setAttribute("formTypeId", getFormTypeId().toString());
		taskElement.setAttribute("formTypeName", getFormTypeName());
		taskElement.setAttribute("isScheduled", Boolean.toString(getIsScheduled()));
		taskElement.setAttribute("isMandatory", Boolean.toString(isMandatory()));
		if (getFormVersion() != null) {
			taskElement.setAttribute("formVersion", getFormVersion().toString());
		}
		taskElement.setAttribute("minimumFormVersion", Integer.toString(getMinimumFormVersion()));
        if (getCompletedAt() != null) {
        	taskElement.setAttribute("completedAt", getCompletedAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }
        // Child order is DataItems, then Attachments and Flags only when they are non-empty.
        taskElement.appendChild(childXml);
        if (_attachments.size() > 0) {
            taskElement.appendChild(saveAttachmentsToXml(taskElement.getOwnerDocument()));
        }
        if (_taskFlags.size() > 0) {
            taskElement.appendChild(saveTaskFlagsToXml(taskElement.getOwnerDocument()));
        }
        return taskElement;
    }

    /**
     * Saves a Task to an XML structure as a string
     * 
     * @return	String representation of XML format Task
     */
    public String saveToXmlString()
    {
        // Serializes the Task element with a default Transformer and no output properties set,
        // wrapping both checked exceptions in RuntimeException.
        try {
            Element taskElement = saveToXml();
            DOMSource source = new DOMSource(taskElement);
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);      
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, result);
            return stringWriter.toString();
        } catch (TransformerConfigurationException e) {
            throw new RuntimeException(e);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Merges instead of replacing: each incoming data item replaces the first existing item with
     * the same name or is appended, and unmentioned items stay. For existing A, B, C and incoming
     * B the list becomes A, C, B, because a replaced item moves to the end.
     */
    public void updateFromJson(JSONObject taskXml) throws JSONException
    {
        JSONArray dataItemsXml = taskXml.optJSONArray("dataItems");
        if (dataItemsXml != null) {
            for (int d = 0; d < dataItemsXml.length(); ++d) {
                JSONObject dataItemJson = dataItemsXml.optJSONObject(d);
                TaskDataItem dataItem = TaskDataItem.create(dataItemJson);
                // Replace any existing item with the same name.
                TaskDataItem findElem = null;
                for (TaskDataItem item : getDataItems())
                {
                	if (item.getName().equals(dataItem.getName()))
                	{
                		findElem = item;
                		break;
                	}
                }
                if (findElem != null) {
                    getDataItems().remove(findElem);
                }
                getDataItems().add(dataItem);
            }
        }
		// Group items are merged by the inherited updateGroupItems; a missing groupDataItems array
		// reaches it as null.
		updateGroupItems(taskXml.optJSONArray("groupDataItems"));
    }

    /**
     * Builds a new list on each call, so changing the list leaves this task alone, while the
     * TaskWithData objects in it are the live sub-tasks.
     */
    public Collection<TaskWithData> getSubTasks()
    {
        ArrayList<TaskWithData> retVal = new ArrayList<TaskWithData>();
        for (SubTask subTask : _subTasks)
            retVal.add(subTask.getTask());
        return retVal;
    }

	/**
	 * Returns the internal list itself, so changes through it affect this task, and the attachment
	 * lock is not taken here.
	 */
	public Collection<Attachment> getAttachments() {
		return _attachments;
	}

	public Collection<String> getResourceNames() { return _resourceNames; }
    public Collection<TaskFlag> getFlags() { return _taskFlags; }

	/**
	 * Unlike the name-based lookup, this throws IllegalArgumentException rather than returning
	 * null when no sub-task has the id.
	 */
	public TaskWithData getSubTask(UUID subTaskId)
	{
		SubTask foundSubTask = null;
		for (SubTask subTask : _subTasks)
		{
			if (subTask.getId().equals(subTaskId))
			{
				foundSubTask = subTask;
				break;
			}
		}
		if (foundSubTask == null)
			throw new IllegalArgumentException(String.format("Sub-task with Id %1$s does not exist", subTaskId.toString()));
		return foundSubTask.getTask();
	}

}
