/*
 * Simple task item holding a Joda DateTime, exchanged as text in "yyyy/MM/dd HH:mm:ss" form, with
 * empty text clearing it.
 */
package com.renvaro.business.forms.dataitems;

import org.joda.time.DateTime;

import com.renvaro.common.StringUtility;

import org.joda.time.format.DateTimeFormat;

public class DateTimeDataItem extends SimpleTaskDataItem {
    private DateTime _value;

    public DateTimeDataItem() {
    }

    public DateTimeDataItem(final String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return "dateTime";
    }

    public DateTime getValue() {
        return _value;
    }

    @Override
    public String getValueString() {
        return this.getValue() == null ? "" : this.getValue().toString("yyyy/MM/dd HH:mm:ss");
    }

    public void setValue(DateTime value) {
        _value = value;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            this.setValue(null);
        } else {
            // The pattern is chosen by length. Text of exactly 10 characters is read as a date
            // only, with the time at the start of the day. Anything else must match the full
            // pattern, or Joda throws IllegalArgumentException. Saving always writes the full
            // form.
            this.setValue(DateTime.parse(valueString, DateTimeFormat.forPattern(valueString.length() == 10 ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss")));
        }
    }
}
