package com.renvaro.business.forms;

import json.JsonObject;

import java.util.UUID;

import org.json.JSONException;

/**
 * Pairs a task id with the task itself, which may be absent. The id is what is always persisted.
 */
public class SubTask {
	private UUID _id;
	private TaskWithData _task;

	public SubTask() {
	}

	public SubTask(TaskWithData task) {
		// The id is copied once. setId later changes only this copy, not the task's id.
		_id = task.getId();
		_task = task;
	}

	public UUID getId() {
		return _id;
	}

	public TaskWithData getTask() {
		return _task;
	}

	public void loadFromJson(JsonObject nodeItem) throws JSONException {
		_id = UUID.fromString(nodeItem.getString("id"));

		JsonObject taskNode = nodeItem.optJSONObject("task");

		if (null != taskNode) {
			_task = new TaskWithData();
			_task.loadFromJson(taskNode);
		}
	}

	public JsonObject saveToJson() throws JSONException {
		JsonObject nodeItem = new JsonObject();
		nodeItem.put(_id.toString(), "id");
		if (null == _task) {
			// An explicit null "task" entry means optJSONObject yields null on reload, leaving the
			// task unset.
			nodeItem.put(null, "task");
		} else {
			nodeItem.put(_task.saveToJson(), "task");
		}

		return nodeItem;
	}

	public void setId(UUID value) {
		_id = value;
	}
}
