/*
 * Attachment item of type "image" that adds the time the image was taken. The time is stored as a
 * "takenAt" field in "yyyy/MM/dd HH:mm:ss" form next to the inherited attachment id and data. Each
 * load and save handles the inherited fields first and then the time. The item counts as holding a
 * value once a time is set.
 */
package com.renvaro.business.forms.dataitems;

import org.joda.time.DateTime;

import com.renvaro.common.StringUtility;

import org.joda.time.format.DateTimeFormat;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Element;

public class ImageDataItem extends AttachmentTaskDataItem {
    private static final String _takenAtIdentifierName = "takenAt";

    private DateTime _takenAt;

    public DateTime getTakenAt() {
        return _takenAt;
    }

    @Override
    public String getTypeName() {
        return "image";
    }

    /**
     * Only the time is checked, so an item with data but no time reports no value.
     */
    public boolean hasValue() {
        return getTakenAt() != null;
    }

    @Override
    public void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        super.loadValuesFromJson(jsonObject);

        // Missing or empty text leaves any earlier time in place. Text in another form makes Joda
        // throw IllegalArgumentException.
        final String takenAt = jsonObject.optString(_takenAtIdentifierName, "");
        if (!StringUtility.isNullOrEmpty(takenAt)) {
            setTakenAt(DateTime.parse(takenAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        super.loadValuesFromXml(element);

        final String dateTimeValue = element.getAttribute(_takenAtIdentifierName);
        if (null != dateTimeValue && !StringUtility.isNullOrEmpty(dateTimeValue)) {
            setTakenAt(DateTime.parse(dateTimeValue, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }
    }

    @Override
    public void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        super.saveValuesToJson(jsonObject);
        // An unset time is written as an empty string, which a later load treats as absent.
        jsonObject.put(_takenAtIdentifierName, getTakenAt() == null ? "" : getTakenAt().toString("yyyy/MM/dd HH:mm:ss"));
    }

    @Override
    public void saveValuesToXml(Element element) {
        super.saveValuesToXml(element);

        element.setAttribute(_takenAtIdentifierName,
                getTakenAt() != null ? getTakenAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");

    }

    public void setTakenAt(DateTime takenAt) {
        _takenAt = takenAt;
    }
}
