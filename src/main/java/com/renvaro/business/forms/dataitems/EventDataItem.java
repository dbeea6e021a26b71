/*
 * Simple task item recording when an event was sent as a Joda DateTime, exchanged as "yyyy/MM/dd
 * HH:mm:ss" text, with empty text meaning not sent.
 */
package com.renvaro.business.forms.dataitems;

import org.joda.time.DateTime;

import com.renvaro.common.StringUtility;

import org.joda.time.format.DateTimeFormat;

public class EventDataItem extends SimpleTaskDataItem {
    private DateTime _sentAt;

    public EventDataItem() {
    }

    public EventDataItem(final String name) {
        super(name);
    }

    public DateTime getSentAt() {
        return _sentAt;
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    @Override
    public String getValueString() {
        return _sentAt == null ? "" : _sentAt.toString("yyyy/MM/dd HH:mm:ss");
    }

    public void setSentAt(DateTime sentAt) {
        _sentAt = sentAt;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            _sentAt = null;
        } else {
            // Only the full pattern is accepted, so a 10-character date-only string throws
            // IllegalArgumentException here, unlike in the date-time item.
            this.setSentAt(DateTime.parse(valueString, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
        }
    }
}
