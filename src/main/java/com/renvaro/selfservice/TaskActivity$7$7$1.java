package com.renvaro.selfservice;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

/**
 * Once a date is chosen, opens a 24-hour time picker seeded from dateTimeValue and carries the
 * date forward unchanged.
 */
class TaskActivity$7$7$1 implements DatePickerDialog.OnDateSetListener {


    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // true selects the 24-hour clock.
        boolean _flag = true;

        TaskActivity activity = outer.outer.activity;

        (new TimePickerDialog(activity, new TaskActivity$7$7$1$1(this, year, monthOfYear, dayOfMonth), outer.dateTimeValue.j.p().b(outer.dateTimeValue.i), outer.dateTimeValue.j.w().b(outer.dateTimeValue.i), _flag)).show();
    }

    final TaskActivity$7$7 outer;

    public TaskActivity$7$7$1(final TaskActivity$7$7 outer) {
        this.outer = outer;
    }
}
