/*
 * Base for task data items whose value is structured rather than a single string. It nests that
 * value under a "value" JSON object or a "Value" child element, and hands the object or element to
 * the subclass's abstract load and save hooks. The superclass part of each load or save runs
 * first, so the common fields are in place before the value is handled.
 */
package com.renvaro.business.forms.dataitems;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CompoundTaskDataItem extends TaskDataItem {
    public CompoundTaskDataItem() {}

    @Override
    public String getDisplayValue() {
        return "";
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) throws JSONException {
        super.loadFromJson(jsonObject);

        // If "value" is missing or is not a JSON object, the hooks are not called and the current
        // values stay.
        if (jsonObject.has("value")) {
            JSONObject valueJsonObject = jsonObject.optJSONObject("value");
            if (valueJsonObject != null) {
                loadValuesFromJson(valueJsonObject);
            }
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        // getElementsByTagName searches all descendants, so this takes the first "Value" element
        // in document order, not only a direct child.
        Element valueElement = (Element)element.getElementsByTagName("Value").item(0);
        if (valueElement != null) {
            loadValuesFromXml(valueElement);
        }
    }

    public abstract void loadValuesFromJson(JSONObject valueJsonObject) throws JSONException;
    public abstract void loadValuesFromXml(Element valueElement);

    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject taskDataItemJsonObject = super.saveToJson();
        JSONObject valueJsonObject = new JSONObject();
        // The hook fills a new empty object that is attached afterwards, so a "value" key is saved
        // even when the hook adds nothing.
        saveValuesToJson(valueJsonObject);
        taskDataItemJsonObject.put("value", valueJsonObject);
        return taskDataItemJsonObject;
    }

    @Override
    public Element saveToXml(Document document) {
        Element taskDataItemElement = super.saveToXml(document);
        Element valueElement = document.createElement("Value");
        saveValuesToXml(valueElement);
        taskDataItemElement.appendChild(valueElement);
        return taskDataItemElement;
    }

    public abstract void saveValuesToJson(JSONObject jsonObject) throws JSONException;
    public abstract void saveValuesToXml(Element element);
}
