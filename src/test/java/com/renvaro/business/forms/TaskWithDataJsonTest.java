/*
 * Checks that TaskWithData keeps its fields and form values through a save and load. Each test
 * loads the JSON from taskJson into one instance, saves it as a string or a JSONObject, loads the
 * result into a fresh instance and compares. The fresh instance is what proves the saved JSON
 * itself carries the data.
 */
package com.renvaro.business.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvaro.business.forms.dataitems.IntegerDataItem;
import com.renvaro.business.forms.dataitems.SimpleTaskDataItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.renvaro.business.referenceupdate.RefDataTestApplication;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * A task's form data saved as JSON and loaded back, as the task storage does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class)
public class TaskWithDataJsonTest {

    private static final UUID TaskId = UUID.fromString("6f1c2a4e-8d7b-4c3a-9e21-5b0d7f3a1c88");

    /**
     * Builds a new JSONObject on every call, so a test that adds fields, as the flag test does,
     * changes only its own copy. The one data item "Rooms" is typed "int" with its value given as
     * the text "2", and groupDataItems is present but empty.
     */
    private static JSONObject taskJson() throws Exception {
        return new JSONObject()
                .put("id", TaskId.toString())
                .put("createdAt", "2024/03/05 09:30:00")
                .put("userName", "tenant1")
                .put("formTypeId", "0b6f4a52-3c1d-4e8f-a7b9-2d5c6e1f0a93")
                .put("formTypeName", "Report a repair")
                .put("isScheduled", true)
                .put("formVersion", 3)
                .put("dataItems", new JSONArray()
                        .put(new JSONObject().put("name", "Rooms").put("type", "int").put("value", "2")))
                .put("groupDataItems", new JSONArray());
    }

    @Test
    public void formValueSurvivesSaveAndLoad() throws Exception {
        TaskWithData task = new TaskWithData();
        task.loadFromJson(taskJson());
        ((IntegerDataItem) task.findItem("Rooms")).setValue(5);

        // The reloaded value must be the 5 set after loading, not the "2" from taskJson, so saving
        // has to take the in-memory value rather than the loaded JSON.
        TaskWithData reloaded = new TaskWithData();
        reloaded.loadFromJsonString(task.saveToJsonString());

        assertEquals(TaskId, reloaded.getId());
        assertEquals("tenant1", reloaded.getUserName());
        assertEquals("Report a repair", reloaded.getFormTypeName());
        assertTrue(reloaded.getIsScheduled());
        assertEquals(Integer.valueOf(3), reloaded.getFormVersion());
        // createdAt is compared between the two instances rather than against the literal
        // "2024/03/05 09:30:00", so the check holds whatever type getCreatedAt returns.
        assertEquals(task.getCreatedAt(), reloaded.getCreatedAt());
        assertEquals("5", ((SimpleTaskDataItem) reloaded.findItem("Rooms")).getValueString());
    }

    @Test
    public void emptyListsLeftOutOfTheJsonLoadAsEmpty() throws Exception {
        TaskWithData task = new TaskWithData();
        task.loadFromJson(taskJson());

        JSONObject saved = task.saveToJson();
        TaskWithData reloaded = new TaskWithData();
        reloaded.loadFromJson(saved);

        // taskJson has neither attachments nor flags, and the save leaves both keys out, yet the
        // reload must still give empty collections rather than null, or isEmpty would throw.
        assertTrue(!saved.has("attachments") && !saved.has("flags"));
        assertTrue(reloaded.getAttachments().isEmpty());
        assertTrue(reloaded.getFlags().isEmpty());
        assertTrue(reloaded.getResourceNames().isEmpty());
    }

    @Test
    public void flagKeepsNameAndDescription() throws Exception {
        JSONObject json = taskJson().put("flags", new JSONArray()
                .put(new JSONObject().put("name", "Urgent").put("description", "Gas leak")));

        TaskWithData task = new TaskWithData();
        task.loadFromJson(json);
        TaskWithData reloaded = new TaskWithData();
        reloaded.loadFromJson(task.saveToJson());

        // Only one flag was put in, so the iterator's first element is that flag whatever
        // collection getFlags returns.
        TaskFlag flag = reloaded.getFlags().iterator().next();
        assertEquals("Urgent", flag.getName());
        assertEquals("Gas leak", flag.getDescription());
    }
}
