package com.renvaro.business.tasks.json;

import com.renvaro.business.tasks.INavigationHistory;

import json.JsonObject;

/**
 * Wraps the JSON object stored under a task's navigationHistory attribute.
 */
public class JsonNavigationHistory implements INavigationHistory {
    private JsonObject jsonData;

    public JsonNavigationHistory(JsonObject jsonData) { this.jsonData = jsonData; }

    public JsonObject getJSONData() { return this.jsonData; }
}
