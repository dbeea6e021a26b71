package com.renvaro.business.forms.dataitems;

import a8.c_2;

import com.renvaro.common.StringUtility;

import e8.a_2;

public class DateTimeDataItem extends SimpleTaskDataItem {
    private c_2 _value;

    public DateTimeDataItem() {
    }

    public DateTimeDataItem(final String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return "dateTime";
    }

    public c_2 getValue() {
        return _value;
    }

    @Override
    public String getValueString() {
        return this.getValue() == null ? "" : this.getValue().d("yyyy/MM/dd HH:mm:ss");
    }

    public void setValue(c_2 value) {
        _value = value;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            this.setValue(null);
        } else {
            // Exactly 10 characters matches "yyyy/MM/dd", so date-only text is accepted. Any other
            // length must match the full 19-character pattern.
            this.setValue(c_2.h(valueString, a_2.a(valueString.length() == 10 ? "yyyy/MM/dd" : "yyyy/MM/dd HH:mm:ss")));
        }
    }
}
