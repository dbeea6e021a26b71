/*
 * Links a child task by UUID, optionally holding the full TaskWithData, and round-trips both
 * through JSON.
 */
package com.renvaro.business.forms;

import org.json.JSONObject;

import java.util.UUID;

import org.json.JSONException;

public class SubTask {
	private UUID _id;
	private TaskWithData _task;

	public SubTask() {
	}

	public SubTask(TaskWithData task) {
		_id = task.getId();
		_task = task;
	}

	public UUID getId() {
		return _id;
	}

	public TaskWithData getTask() {
		return _task;
	}

	public void loadFromJson(JSONObject nodeItem) throws JSONException {
		_id = UUID.fromString(nodeItem.getString("id"));

		JSONObject taskNode = nodeItem.optJSONObject("task");

		if (null != taskNode) {
			_task = new TaskWithData();
			_task.loadFromJson(taskNode);
		}
	}

	public JSONObject saveToJson() throws JSONException {
		JSONObject nodeItem = new JSONObject();
		nodeItem.put("id", _id.toString());
		if (null == _task) {
			// With org.json, putting null removes the key, so the task entry is left out and
			// loadFromJson then leaves the task null.
			nodeItem.put("task", null);
		} else {
			nodeItem.put("task", _task.saveToJson());
		}

		return nodeItem;
	}

	public void setId(UUID value) {
		_id = value;
	}
}
