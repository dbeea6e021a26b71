/*
 * Compound task item of type "task" that links to another task by UUID and carries that task's
 * status text, which is also its display value. The status and id are kept as "status" and
 * "taskId" inside the JSON value object or as attributes of the XML value element. JSON and XML
 * loads treat empty input differently, as noted on each method, so switching formats can give
 * different results.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import java.util.UUID;

import org.json.JSONException;
import org.w3c.dom.Element;

public class SubTaskDataItem extends CompoundTaskDataItem {
    private static final String _statusAttributeName = "status";
    private static final String _taskIdAttributeName = "taskId";

    private String _status;

    private UUID _taskId;

    public SubTaskDataItem() {
    }

    @Override
    public String getDisplayValue() {
        return getStatus();
    }

    public String getStatus() {
        return _status;
    }

    public UUID getTaskId() {
        return _taskId;
    }

    @Override
    public String getTypeName() {
        return "task";
    }

    @Override
    public void loadValuesFromJson(JSONObject valueJsonObject) {
        // When the value is JSON null the status becomes null. Otherwise it is replaced, even by "".
        _status = valueJsonObject.isNull(_statusAttributeName) ? null : valueJsonObject
                .optString(_statusAttributeName);

        // A null, missing or empty id keeps the previous UUID. Malformed text makes
        // UUID.fromString throw IllegalArgumentException.
        final String taskId = valueJsonObject.isNull(_taskIdAttributeName) ? null : valueJsonObject
                .optString(_taskIdAttributeName);
        if (!StringUtility.isNullOrEmpty(taskId)) {
            _taskId = UUID.fromString(taskId);
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        final String statusAttributeValue = element
                .getAttribute(_statusAttributeName);

        final String taskIdAttributeValue = element
                .getAttribute(_taskIdAttributeName);
        // Unlike the JSON load, an empty or absent status attribute leaves the previous status in
        // place.
        if (null != statusAttributeValue
                && !StringUtility.isNullOrEmpty(statusAttributeValue)) {
            this.setStatus(statusAttributeValue);
        }

        // Here an empty or absent id clears the UUID, which the JSON load does not do.
        if (null != taskIdAttributeValue
                && !StringUtility.isNullOrEmpty(taskIdAttributeValue)) {
            this.setTaskId(UUID.fromString(taskIdAttributeValue));
        } else {
            setTaskId(null);
        }
    }

    @Override
    public void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(_statusAttributeName, _status);
        // org.json drops a key put with null, so a null status or id is omitted. The JSON load
        // then reads the status as null and keeps the earlier id.
        jsonObject.put(_taskIdAttributeName, _taskId == null ? null : _taskId.toString());
    }

    @Override
    public void saveValuesToXml(Element element) {
        // Null fields are written as empty attributes. The XML load reads these back by keeping
        // the status and clearing the id.
        element.setAttribute(_statusAttributeName,
                this.getStatus() != null ? this.getStatus() : "");
        element.setAttribute(_taskIdAttributeName,
                this.getTaskId() != null ? this.getTaskId().toString() : "");
    }

    public void setStatus(String status) {
        _status = status;
    }

    public void setTaskId(UUID taskId) {
        _taskId = taskId;
    }

    @Override
    public String toString() {
        // With no task id the bracketed id part is left off. A null status prints as "null".
        if (_taskId == null) {
            return String.format("%1$s [%2$s]: %3$s", this.getName(),
                    this.getTypeName(), this.getStatus());
        } else {
            return String.format("%1$s [%2$s]: %3$s (%4$s)", this.getName(),
                    this.getTypeName(), this.getStatus(), this.getTaskId()
                    .toString());
        }
    }
}
