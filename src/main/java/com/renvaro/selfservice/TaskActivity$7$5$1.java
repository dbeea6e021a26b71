package com.renvaro.selfservice;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import g8.b_2;

import a8.c_2;

import org.json.JSONException;

/**
 * Sends the picked date to the script callback as "value", formatted yyyy/MM/dd.
 */
class TaskActivity$7$5$1 implements DatePickerDialog.OnDateSetListener {


    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        try {
            TaskActivity activity = outer.outer.activity;
            String callback = outer.parameters.h("callback");
            String userState = outer.userState;
            b_2 result = new b_2();
            // the picker's month is zero-based
            result.t((new c_2(year, monthOfYear + 1, dayOfMonth, 0, 0)).d("yyyy/MM/dd"), "value");
            // For example, month index 2 from the picker is sent as 03 in the formatted value.
            activity.invokeResponseScript(callback, userState, result);
        } catch (final JSONException ex) {
            EventLog.logException(ex);
        }
    }

    final TaskActivity$7$5 outer;

    public TaskActivity$7$5$1(final TaskActivity$7$5 outer) {
        this.outer = outer;
    }
}
