/*
 * Holds a JSONObject so JSON task storage can pass navigation history around as an
 * INavigationHistory and take the object back out.
 */
package com.renvaro.business.tasks.json;

import com.renvaro.business.tasks.INavigationHistory;

import org.json.JSONObject;

public class JsonNavigationHistory implements INavigationHistory {
    private JSONObject jsonData;

    public JsonNavigationHistory(JSONObject jsonData) { this.jsonData = jsonData; }

    public JSONObject getJSONData() { return this.jsonData; }
}
