/*
 * Turns tasks into JSON strings and back for the task storage interface. saveAsString(Task) writes
 * the task header fields and flags under the key constants below, and loadTask reads the same keys
 * into a TaskEditor, so the two must change together. TaskWithData and WorkingTask serialise
 * themselves, and the methods here only wrap their JSON exceptions in the storage exceptions.
 * setNavigationHistory works on the encrypted task file itself: it decrypts it, adds the history
 * under its own key and writes it back.
 */
package com.renvaro.business.tasks.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptedDataSerialiser;
import com.renvaro.business.R;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.forms.TaskFlag;
import com.renvaro.business.forms.TaskWithData;
import com.renvaro.business.tasks.INavigationHistory;
import com.renvaro.business.tasks.ITaskStorage;
import com.renvaro.business.tasks.Task;
import com.renvaro.business.tasks.TaskEditor;
import com.renvaro.business.tasks.TaskStatus;
import com.renvaro.business.tasks.WorkingTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.common.DateTimeUtility;
import com.renvaro.common.UUIDUtility;
import com.renvaro.services.taskqueue.TaskDataFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class JsonTaskStorage implements ITaskStorage {
    /**
     * Keys shared by saveAsString(Task) and loadTask. Most are read with getString or getBoolean,
     * which throw on a missing key, so renaming one makes data stored under the old key fail to
     * load.
     */
    private static final String _userAttributeName = "userName";
    private static final String _userDisplayAttributeName = "userDisplayName";
    private static final String _taskQueueIdAttributeName = "taskId";
    private static final String _createdAtAttributeName = "createdAt";
    private static final String _formTypeIdAttributeName = "formTypeId";
    private static final String _statusAttributeName = "status";
    private static final String _isScheduledAttributeName = "isScheduled";
    private static final String _isMandatoryAttributeName = "isMandatory";
    private static final String _flagsElementName = "flags";
    /**
     * saveAsString(Task) never writes this key. Only setNavigationHistory adds it to the stored
     * file, and loadTask treats it as optional.
     */
    private static final String _navigationHistoryAttributeName = "navigationHistory";

    @Override
    public INavigationHistory createEmptyNavigationHistory() {
        // Wraps an empty JSONObject in the JSON type, so it passes the type check in
        // setNavigationHistory.
        return new JsonNavigationHistory(new JSONObject());
    }

    @Override
    public TaskDataFormat getTaskDataFormat() {
        return TaskDataFormat.Json;
    }

    @Override
    public String getTaskWithDataAsString(TaskWithData task) throws FailedToSaveTaskException {
        try {
            return task.saveToJsonString();
        }
        catch (org.json.JSONException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (JsonProcessingException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public String saveAsString(Task task) throws FailedToSaveTaskException {

        try {
            JSONObject root = new JSONObject();

            // The status is written with toString and read back with TaskStatus.valueOf, so the
            // stored text must be the enum constant name or loading throws.
            root.put(_statusAttributeName, task.getStatus().toString());
            root.put(_userAttributeName, task.getUserName());
            root.put(_userDisplayAttributeName, task.getUserDisplayName());
            root.put(_taskQueueIdAttributeName, task.getTaskQueueId().toString());

            String otName = task.getName();
            // If the name equals the localised not-found text formatted with this form type id, an
            // empty name is stored instead, so that placeholder is not saved as the task's name.
            if (otName.equals(ApplicationBase.getGlobalContext().getString(R.string.business_form_definition_not_found, task.getFormTypeId()))) {
                otName = "";
            }

            root.put("name", otName);
            root.put(_formTypeIdAttributeName, task.getFormTypeId());

            root.put(_isScheduledAttributeName, task.getIsScheduled());
            root.put(_isMandatoryAttributeName, task.getIsMandatory());
            // loadTask parses with the same pattern, so both must stay equal. The pattern has no
            // field finer than seconds.
            root.put(_createdAtAttributeName, task.getCreatedAt().toString("yyyy/MM/dd HH:mm:ss"));

            JSONArray flags = new JSONArray();
            // Each flag writes its own object, and loadTask rebuilds it with the
            // TaskFlag(JSONObject) constructor.
            for (TaskFlag flag : task.getFlags()) {
                flags.put(flag.saveToJson());
            }

            root.put(_flagsElementName, flags);

            ObjectMapper objectMapper = ApplicationBase.getJSONMapper();

            // Written with the shared mapper, which loadTask also uses to read a JSONObject back,
            // so both directions rely on that mapper's handling of org.json objects.
            return objectMapper.writeValueAsString(root);
        }
        catch (JsonMappingException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (JsonProcessingException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (org.json.JSONException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public String saveAsString(TaskWithData taskData) throws FailedToSaveTaskException {
        try {
            return taskData.saveToJsonString();
        }
        catch (org.json.JSONException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (JsonProcessingException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public String getWorkingTaskAsString(WorkingTask task) throws FailedToSaveTaskException {
        try {
            JSONObject json = task.saveToJson();
            // Unlike saveAsString(Task), this output comes from JSONObject.toString rather than
            // the Jackson mapper.
            return json.toString();
        }
        catch (org.json.JSONException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public void loadTask(TaskEditor task, String taskContent) throws FailedToLoadTaskException {
        try {
            ObjectMapper objectMapper = ApplicationBase.getJSONMapper();

            JSONObject root = objectMapper.readValue(taskContent, JSONObject.class);

            // getString and getBoolean throw JSONException on a missing or wrongly typed key,
            // which becomes FailedToLoadTaskException below. An unknown status name makes valueOf
            // throw IllegalArgumentException, which is not caught here.
            task.setStatusInternal(TaskStatus.valueOf(root.getString(_statusAttributeName)));
            task.setTaskQueueId(UUIDUtility.fromJson(root, _taskQueueIdAttributeName));
            task.setFormTypeId(UUIDUtility.fromJson(root, _formTypeIdAttributeName));
            task.setUserName(root.getString(_userAttributeName));
            task.setUserDisplayName(root.getString(_userDisplayAttributeName));
            task.setName(root.getString("name"));
            task.setCreatedAt(DateTimeUtility.fromJson(root, _createdAtAttributeName, "yyyy/MM/dd HH:mm:ss"));
            task.setScheduled(root.getBoolean(_isScheduledAttributeName));
            task.setMandatory(root.getBoolean(_isMandatoryAttributeName));

            // Flags are optional: a missing key or a non-array value gives null and adds nothing,
            // and entries that are not objects are skipped. New flags are appended to the task's
            // list without clearing it first.
            JSONArray flags = root.optJSONArray(_flagsElementName);
            if (flags != null) {
                for (int i = 0; i < flags.length(); i++) {
                    JSONObject flag = flags.optJSONObject(i);
                    if (flag != null) {
                        task.getFlags().add(new TaskFlag(flag));
                    }
                }
            }

            // A failure to set the history is only printed, so the fields loaded above are kept
            // and the load still succeeds.
            try {
                // A task never opened in a form has none; it keeps the empty one the task makes.
                JSONObject navigationHistory = root.optJSONObject(_navigationHistoryAttributeName);
                if (navigationHistory != null) {
                    task.setNavigationHistory(new JsonNavigationHistory(navigationHistory));
                }
            }
            catch (FailedToStoreNavigationHistoryException nhe) {
                nhe.printStackTrace();
            }
        }
        catch (JsonMappingException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (JsonProcessingException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (org.json.JSONException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
    }

    @Override
    public TaskWithData loadTaskWithData(String taskContent) throws FailedToLoadTaskException {
        try {
            TaskWithData task = new TaskWithData();

            // After parsing, the user name and display name are overwritten with the current
            // credentials, whatever the content held. When getCurrentCredentials returns null, the
            // parsed values stay.
            NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
            task.loadFromJsonString(taskContent);
            if (credentials != null) {
                task.setUserName(credentials.getUserName());
                task.setUserDisplayName(credentials.getDisplayName());
            }

            return task;
        }
        catch (JsonParseException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (org.json.JSONException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (JsonMappingException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new FailedToLoadTaskException(e.getMessage(), e);
        }
    }

    @Override
    public String replacePropertyValueForTask(String jsonData, String propertyName, String value) throws FailedToSaveTaskException {
        try {
            ObjectMapper objectMapper = ApplicationBase.getJSONMapper();

            JSONObject root = objectMapper.readValue(jsonData, JSONObject.class);
            root.put(propertyName, value);

            return root.toString();
        }
        catch (org.json.JSONException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (JsonParseException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (JsonMappingException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new FailedToSaveTaskException(e.getMessage(), e);
        }
    }

    @Override
    public void setNavigationHistory(Task task, INavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException {
        try {
            // Only the JSON type carries a JSONObject that can be put into the stored task, so any
            // other implementation is refused before the file is read.
            if (!(navigationHistory instanceof JsonNavigationHistory)) {
                throw new FailedToStoreNavigationHistoryException("Navigation history of unexpected type");
            }

            JSONObject newNavigationHistory = ((JsonNavigationHistory)navigationHistory).getJSONData();

            // The task file must already exist and decrypt to a JSON object. It is read, changed
            // and written back whole, so every other key is kept and an earlier history under the
            // key is replaced.
            File taskPath = task.getTaskFilePath();

            // read existing file
            String plainTaskData = EncryptedDataSerialiser.load(taskPath);

            ObjectMapper objectMapper = ApplicationBase.getJSONMapper();

            JSONObject root = objectMapper.readValue(plainTaskData, JSONObject.class);
            root.put(_navigationHistoryAttributeName, newNavigationHistory);

            String updatedPlainTaskData = objectMapper.writeValueAsString(root);
            EncryptedDataSerialiser.save(updatedPlainTaskData, taskPath);
        }
        catch (JsonParseException e) {
            throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
        }
        catch (IOException e) {
            throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
        }
        catch (GeneralSecurityException e) {
            throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
        }
        catch (AuthenticationException e) {
            throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
        }
        catch (org.json.JSONException e) {
            throw new FailedToStoreNavigationHistoryException(e.getMessage(), e);
        }
    }
}
