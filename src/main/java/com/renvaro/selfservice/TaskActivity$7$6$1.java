package com.renvaro.selfservice;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.json.JSONException;

import g8.b_2;
import a8.c_2;

/**
 * Sends the picked time, rounded by the "interval" parameter, to the script callback as "value" in
 * HH:mm:ss form.
 */
class TaskActivity$7$6$1 implements TimePickerDialog.OnTimeSetListener {


    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        try {
            TaskActivity activity = outer.outer.activity;
            String callback = outer.parameters.h("callback");
            String userState = outer.userState;
            b_2 result = new b_2();
            // Year, month and day are fixed at 1 because the HH:mm:ss output keeps only the time.
            result.t(outer.outer.activity.roundDateTime(new c_2(1, 1, 1, hour, minute), outer.parameters.d("interval")).d("HH:mm:ss"), "value");
            activity.invokeResponseScript(callback, userState, result);
        } catch (final JSONException ex) {
            EventLog.logException(ex);
        }
    }

    final TaskActivity$7$6 outer;

    public TaskActivity$7$6$1(final TaskActivity$7$6 outer) {
        this.outer = outer;
    }
}
