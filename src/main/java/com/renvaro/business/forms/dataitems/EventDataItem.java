package com.renvaro.business.forms.dataitems;

import a8.c_2;

import com.renvaro.common.StringUtility;

import e8.a_2;

/**
 * Holds a send time. Unlike DateTimeDataItem, only the full date-and-time pattern is accepted,
 * never date-only text.
 */
public class EventDataItem extends SimpleTaskDataItem {
    private c_2 _sentAt;

    public EventDataItem() {
    }

    public EventDataItem(final String name) {
        super(name);
    }

    public c_2 getSentAt() {
        return _sentAt;
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    @Override
    public String getValueString() {
        return _sentAt == null ? "" : _sentAt.d("yyyy/MM/dd HH:mm:ss");
    }

    public void setSentAt(c_2 sentAt) {
        _sentAt = sentAt;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            // Null or empty text clears the time.
            _sentAt = null;
        } else {
            this.setSentAt(c_2.h(valueString, a_2.a("yyyy/MM/dd HH:mm:ss")));
        }
    }
}
