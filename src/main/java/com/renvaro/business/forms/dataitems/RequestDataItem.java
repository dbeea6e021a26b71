/*
 * Compound task item of type "request" recording when a request was sent and whether it succeeded,
 * displayed as its send time. The two fields are kept as a "sentAt" text in "yyyy/MM/dd HH:mm:ss"
 * form and a "succeeded" flag, inside the JSON value object or as attributes of the XML value
 * element. The JSON load updates each field on its own. The XML load changes state only when both
 * attributes are readable, and then sets them together through setSentInfo.
 */
package com.renvaro.business.forms.dataitems;

import org.joda.time.DateTime;

import com.renvaro.common.StringUtility;

import org.joda.time.format.DateTimeFormat;

import org.json.JSONObject;

import org.json.JSONException;
import org.w3c.dom.Element;

public class RequestDataItem extends CompoundTaskDataItem {
    private static final String _sentAtIdentifierName = "sentAt";
    private static final String _succeededIdentifierName = "succeeded";

    private DateTime _sentAt;
    /**
     * Null until a send result is known, so callers must check it before unboxing.
     */
    private Boolean _succeeded;

    public RequestDataItem() {
    }

    @Override
    public String getDisplayValue() {
        return _sentAt == null ? "" : _sentAt.toString("yyyy/MM/dd HH:mm:ss");
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    public Boolean getSucceeded() {
        return _succeeded;
    }

    @Override
    public String getTypeName() {
        return "request";
    }

    @Override
    public void loadValuesFromJson(JSONObject valueJsonObject) {
        // When the value is JSON null the time counts as absent. Empty text likewise keeps the previous
        // time.
        final String sentAt = valueJsonObject.isNull(_sentAtIdentifierName) ? null : valueJsonObject.optString(_sentAtIdentifierName);
        if (!StringUtility.isNullOrEmpty(sentAt)) {
            _sentAt = DateTime.parse(sentAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }

        // getBoolean accepts a JSON boolean or the text "true" or "false" in any case. Other
        // values throw, and the exception is caught below.
        if (valueJsonObject.has(_succeededIdentifierName)) {
            try {
                _succeeded = valueJsonObject.getBoolean(_succeededIdentifierName);
            } catch (JSONException e) {
                // a malformed value leaves the previous state unchanged
            }
        }
    }

    @Override
    public void loadValuesFromXml(Element element) {
        String sentAt = element.getAttribute(_sentAtIdentifierName);
        String succeeded = element.getAttribute(_succeededIdentifierName);

        DateTime dateTimeValue = null;
        Boolean succeededBooleanValue = null;

        if (null != sentAt && !StringUtility.isNullOrEmpty(sentAt)) {
            dateTimeValue = DateTime.parse(sentAt, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }
        // Boolean.valueOf yields true only for "true" ignoring case, so other non-empty text such
        // as "yes" reads as false rather than failing.
        if (null != succeeded && !StringUtility.isNullOrEmpty(succeeded)) {
            succeededBooleanValue = Boolean.valueOf(succeeded);
        }

        // If either attribute is missing or empty nothing changes, so a half-filled element keeps
        // the earlier send info.
        if (dateTimeValue != null && succeededBooleanValue != null) {
            setSentInfo(dateTimeValue, succeededBooleanValue.booleanValue());
        }
    }

    @Override
    public void saveValuesToJson(JSONObject jsonObject) throws JSONException {
        // Putting null removes the key from an org.json object, so an unset time or result is left
        // out of the JSON rather than stored as JSON null. The JSON load then treats the absent
        // key as no change.
        jsonObject.put(_sentAtIdentifierName, _sentAt == null ? null : _sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        if (_succeeded == null) {
            jsonObject.put(_succeededIdentifierName, null);
        } else {
            jsonObject.put(_succeededIdentifierName, _succeeded.booleanValue());
        }
    }

    @Override
    public void saveValuesToXml(Element element) {
        element.setAttribute(_sentAtIdentifierName,
                getSentAt() != null ? getSentAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
        element.setAttribute(_succeededIdentifierName,
                getSucceeded() != null ? getSucceeded().toString() : "");
    }

    public void setSentInfo(DateTime sentAt, boolean succeeded) {
        _sentAt = sentAt;
        _succeeded = succeeded;
    }
}
