/*
 * Base for task data items whose whole value is one string. Subclasses convert their typed value
 * to and from text through getValueString and setValueString. This class puts that text in the
 * "value" key of the JSON object, or in the text of the XML element the superclass builds. The
 * superclass part of each load or save runs first.
 */
package com.renvaro.business.forms.dataitems;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SimpleTaskDataItem extends TaskDataItem {
    public SimpleTaskDataItem() {
    }

    public SimpleTaskDataItem(String name) {
        super(name);
    }

    @Override
    public String getDisplayValue() {
        // Display text is the value text unless a subclass overrides this.
        return getValueString();
    }

    public abstract String getValueString();

    @Override
    public void loadFromJson(JSONObject jsonObject) throws JSONException {
        super.loadFromJson(jsonObject);
        // When the value is JSON null the value is cleared through setValueString(null), the same path as
        // empty text.
        if (jsonObject.isNull("value")) {
            setValueString(null);
        } else {
            setValueString(jsonObject.getString("value"));
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        // Empty text reaches setValueString just as JSON null does, so typed subclasses clear
        // their value in both cases.
        setValueString(element.getTextContent());
    }

    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject taskDataItemJsonObject = super.saveToJson();

        // The numeric, date and event subclasses return "" for an unset value, and the string
        // subclass stores "" for null, so for them this check does not fire when nothing is set.
        if (this.getValueString() == null) {
            throw new IllegalStateException(
                    String.format("Cannot save TaskDataItem %1$s with null value",
                            this.toString()));
        }

        taskDataItemJsonObject.put("value", this.getValueString());

        return taskDataItemJsonObject;
    }

    @Override
    public Element saveToXml(Document document) {
        Element taskDataItemElement = super.saveToXml(document);

        if (this.getValueString() == null) {
            // Unlike the JSON save, which throws IllegalStateException, a null value here is
            // reported as IllegalArgumentException.
            throw new IllegalArgumentException(
                    String.format("Cannot save TaskDataItem %1$s with null value",
                            this.toString()));
        }

        Node valueNode = document.createTextNode(this.getValueString());
        taskDataItemElement.appendChild(valueNode);

        return taskDataItemElement;
    }

    public abstract void setValueString(String valueString);


    @Override
    public String toString() {
        // Used in the null-value messages above, and prints the value text as is.
        return String.format("%1$s [%2$s]: %3$s", getName(), getTypeName(),
                getValueString());
    }
}
