/*
 * Base for task data items whose compound value is an attachment reference plus its content as
 * Base64 text. These are read and written as the "attachmentId" and "data" fields of a JSON value
 * object, or as an attribute and the text of an XML value element. Subclasses extend each load and
 * save method by calling these first and then adding their own fields to the same object or
 * element.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtility;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Element;

public abstract class AttachmentTaskDataItem extends CompoundTaskDataItem {
    private static final String _attachmentIdIdentifierName = "attachmentId";
    private static final String _dataIdentifierName = "data";

    /**
     * Null means no attachment id. The JSON save writes it as is, and the XML save writes an empty
     * attribute.
     */
    public Integer _attachmentId;
    private String _base64Data;

    /**
     * Data starts as an empty string rather than null, so a fresh item saves empty XML text.
     */
    public AttachmentTaskDataItem() {
        super();
        setBase64Data("");
    }

    public Integer getAttachmentId() {
        return _attachmentId;
    }

    public String getBase64Data() {
        return _base64Data;
    }

    @Override
    public void loadValuesFromJson(JSONObject jsonObject) throws JSONException {
        // A missing key or a value whose text reads "null" clears the id. Any other value must be
        // readable as an int, or the call throws JSONException.
        if (!jsonObject.has(_attachmentIdIdentifierName)
                || "null".equals(jsonObject.getString(_attachmentIdIdentifierName))) {
            setAttachmentId(null);
        } else {
            setAttachmentId(jsonObject.getInt(_attachmentIdIdentifierName));
        }

        if (!jsonObject.has(_dataIdentifierName)
                || "null".equals(jsonObject.getString(_dataIdentifierName))) {
            setBase64Data(null);
        } else {
            setBase64Data(jsonObject.getString(_dataIdentifierName));
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        String attachmentIdStringValue = element
                .getAttribute(_attachmentIdIdentifierName);
        // getAttribute returns an empty string for an absent attribute, so the id is left as it
        // was rather than cleared. Non-numeric text throws NumberFormatException.
        if (null != attachmentIdStringValue
                && !StringUtility.isNullOrEmpty(attachmentIdStringValue)) {
            setAttachmentId(Integer.valueOf(attachmentIdStringValue));
        }

        // Data is replaced by the element's full text, which is empty when the element has none.
        setBase64Data(element.getTextContent());
    }

    @Override
    public void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(_attachmentIdIdentifierName, _attachmentId);
        jsonObject.put(_dataIdentifierName, _base64Data);
    }

    @Override
    public void saveValuesToXml(Element element) {
        element.setAttribute(_attachmentIdIdentifierName,
                getAttachmentId() != null ? getAttachmentId().toString() : "");
        element.setTextContent(getBase64Data());
    }

    public void setAttachmentId(Integer attachmentId) {
        _attachmentId = attachmentId;
    }

    public void setBase64Data(String base64Data) {
        _base64Data = base64Data;
    }
}
