package com.renvaro.business.forms.dataitems;

import a8.c_2;

import com.renvaro.common.StringUtility;

import e8.a_2;

import g8.b_2;

import org.json.JSONException;
import org.w3c.dom.Element;

/**
 * Attachment with the time the picture was taken.
 */
public class ImageDataItem extends AttachmentTaskDataItem {
    private static final String _takenAtIdentifierName = "takenAt";

    private c_2 _takenAt;

    public c_2 getTakenAt() {
        return _takenAt;
    }

    @Override
    public String getTypeName() {
        return "image";
    }

    /**
     * Depends only on the time, not on whether any image data is present.
     */
    public boolean hasValue() {
        return getTakenAt() != null;
    }

    @Override
    public void loadValuesFromJson(b_2 jsonObject) throws JSONException {
        super.loadValuesFromJson(jsonObject);

        final String takenAt = jsonObject.h(_takenAtIdentifierName);
        // An empty or missing time leaves any earlier value in place.
        if (!StringUtility.isNullOrEmpty(takenAt)) {
            setTakenAt(c_2.h(takenAt, a_2.a("yyyy/MM/dd HH:mm:ss")));
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        super.loadValuesFromXml(element);

        final String dateTimeValue = element.getAttribute(_takenAtIdentifierName);
        if (null != dateTimeValue && !StringUtility.isNullOrEmpty(dateTimeValue)) {
            setTakenAt(c_2.h(dateTimeValue, a_2.a("yyyy/MM/dd HH:mm:ss")));
        }
    }

    @Override
    public void saveValuesToJson(b_2 jsonObject) throws JSONException {
        super.saveValuesToJson(jsonObject);
        // A null time is written as "", which loadValuesFromJson reads back as no time.
        jsonObject.t(getTakenAt() == null ? "" : getTakenAt().d("yyyy/MM/dd HH:mm:ss"), _takenAtIdentifierName);
    }

    @Override
    public void saveValuesToXml(Element element) {
        super.saveValuesToXml(element);

        // An empty attribute when there is no time; loading treats "" as absent.
        element.setAttribute(_takenAtIdentifierName,
                getTakenAt() != null ? getTakenAt().c(a_2.a("yyyy/MM/dd HH:mm:ss")) : "");

    }

    public void setTakenAt(c_2 takenAt) {
        _takenAt = takenAt;
    }
}
