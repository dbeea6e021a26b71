package com.renvaro.selfservice;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.json.JSONException;

import g8.b_2;
import a8.c_2;

/**
 * Last step of the date-time pick. It joins the earlier date with the picked time, rounds by
 * "interval" and sends yyyy/MM/dd HH:mm:ss.
 */
class TaskActivity$7$7$1$1 implements TimePickerDialog.OnTimeSetListener {


    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        try {
            TaskActivity$7$7 dateTimeTask = outer.outer;
            TaskActivity activity = dateTimeTask.outer.activity;
            String callback = dateTimeTask.parameters.h("callback");
            String userState = outer.outer.userState;
            b_2 result = new b_2();
            // the picker's month is zero-based
            result.t(outer.outer.outer.activity.roundDateTime(new c_2(year, month + 1, dayOfMonth, hour, minute), outer.outer.parameters.d("interval")).d("yyyy/MM/dd HH:mm:ss"), "value");
            activity.invokeResponseScript(callback, userState, result);
        } catch (final JSONException ex) {
            EventLog.logException(ex);
        }
    }

    final int year;

    /**
     * This is still the picker's zero-based month, and it is adjusted only when formatted.
     */
    final int month;

    final int dayOfMonth;

    final TaskActivity$7$7$1 outer;

    public TaskActivity$7$7$1$1(final TaskActivity$7$7$1 outer, final int year, final int month, final int dayOfMonth) {
        this.outer = outer;

        this.year = year;

        this.month = month;

        this.dayOfMonth = dayOfMonth;
    }
}
