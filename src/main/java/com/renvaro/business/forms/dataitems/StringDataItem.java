/*
 * Simple task item of type "string" that holds text plus an optional display value, which is shown
 * in place of the text when set. Values pass through setValue, which turns null into an empty
 * string, so getValueString does not return null for this item. The display value travels as a
 * "displayValue" JSON key or XML attribute and is saved only when non-empty.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StringDataItem extends SimpleTaskDataItem {
    private String _displayValue;
    private String _value;

    public StringDataItem(String name, String value) {
        super(name);
        setValue(value);
    }

    public StringDataItem() {
        setValue("");
    }

    @Override
    public String getDisplayValue() {
        // An empty or null display value falls back to the stored text. For example, display ""
        // with value "42" shows "42".
        return StringUtility.isNullOrEmpty(_displayValue) ? _value : _displayValue;
    }

    @Override
    public String getTypeName() {
        return "string";
    }

    public String getValue() {
        return _value;
    }

    @Override
    public String getValueString() {
        return getValue();
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) throws JSONException {
        // The superclass load reaches setValue through the overridden setValueString, so loaded
        // text is cleaned the same way as set text.
        super.loadFromJson(jsonObject);

        // A missing key keeps the previous display value. The XML load below instead always
        // replaces it, with "" when the attribute is absent.
        if (jsonObject.has("displayValue")) {
            this._displayValue = jsonObject.getString("displayValue");
        }
    }

    @Override
    public void loadFromXml(Element element) {
        super.loadFromXml(element);
        this._displayValue = element.getAttribute("displayValue");
    }

    @Override
    public JSONObject saveToJson() throws JSONException {
        JSONObject taskDataItemJsonObject = super.saveToJson();

        if (!StringUtility.isNullOrEmpty(this._displayValue)) {
            taskDataItemJsonObject.put("displayValue", this._displayValue);
        }

        return taskDataItemJsonObject;
    }

    @Override
    public Element saveToXml(Document document) {
        Element taskDataItemElement = super.saveToXml(document);

        if (!StringUtility.isNullOrEmpty(this._displayValue)) {
            taskDataItemElement.setAttribute("displayValue", this._displayValue);
        }

        return taskDataItemElement;
    }

    public void setValue(String value) {
        // Null becomes "", and other text goes through StringUtility.removeInvalidXmlCharacters
        // before it is stored.
        this._value = value == null ? "" : StringUtility.removeInvalidXmlCharacters(value);
    }

    @Override
    public void setValueString(String valueString) {
        this.setValue(valueString);
    }
}
