/*
 * Attachment item of type "binary" that adds a free-text identifier next to the attachment id and
 * Base64 data, and can decode that data into bytes. Each load and save runs the inherited
 * attachment handling first, then reads or writes the identifier in the same value object or
 * element.
 */
package com.renvaro.business.forms.dataitems;

import android.util.Base64;

import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Element;

public class BinaryDataItem extends AttachmentTaskDataItem {
    private static final String _identifierKey = "identifier";
    private String _identifier;

    public BinaryDataItem() {
    }

    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Returns null, not an empty array, when the data is null or empty. Otherwise it decodes with
     * Android's default Base64 flags, which throws IllegalArgumentException on malformed input.
     */
    public byte[] getRawData() {
        byte[] rawData = null;
        if (!StringUtility.isNullOrEmpty(this.getBase64Data())) {
            rawData = Base64.decode(this.getBase64Data(), Base64.DEFAULT);
        }
        return rawData;
    }

    @Override
    public String getTypeName() {
        return "binary";
    }

    @Override
    public void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        super.loadValuesFromJson(jsonObject);
        // When the value is JSON null the identifier becomes "", so it is never left null after a JSON
        // load.
        if (!jsonObject.isNull(_identifierKey)) {
            this.setIdentifier(jsonObject.optString(_identifierKey, ""));
        } else {
            this.setIdentifier("");
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        super.loadValuesFromXml(element);
        // An absent attribute yields an empty string, so the identifier is also never null after
        // an XML load.
        this.setIdentifier(element.getAttribute(_identifierKey));
    }

    @Override
    public void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        super.saveValuesToJson(jsonObject);

        jsonObject.put(_identifierKey, this.getIdentifier());
    }

    @Override
    public void saveValuesToXml(Element element) {
        super.saveValuesToXml(element);
        element.setAttribute(_identifierKey, this.getIdentifier());
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }
}
