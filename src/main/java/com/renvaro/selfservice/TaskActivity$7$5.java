package com.renvaro.selfservice;

import android.app.DatePickerDialog;

import a8.c_2;
import g8.b_2;

/**
 * Shows a date picker seeded from dateValue and limited by optional minimum and maximum dates.
 */
class TaskActivity$7$5 implements Runnable {


    @Override
    public void run() {
        TaskActivity activity = outer.activity;

        // the picker's month is zero-based
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new TaskActivity$7$5$1(this), dateValue.j.K().b(dateValue.i), dateValue.j.y().b(dateValue.i) - 1, dateValue.j.e().b(dateValue.i));

        // A null bound leaves that side of the picker unrestricted, and each bound is checked on
        // its own.
        if (dateMinDateValue != null)
            (datePickerDialog.getDatePicker()).setMinDate(dateMinDateValue.i);

        if (dateMaxDateValue != null)
            (datePickerDialog.getDatePicker()).setMaxDate(dateMaxDateValue.i);

        datePickerDialog.show();
    }

    final c_2 dateMaxDateValue;

    final c_2 dateMinDateValue;

    final c_2 dateValue;

    final String userState;

    final b_2 parameters;

    final TaskActivity$7 outer;

    public TaskActivity$7$5(final TaskActivity$7 outer, final b_2 parameters, final String userState, final c_2 dateValue, final c_2 dateMinDateValue, final c_2 dateMaxDateValue) {
        this.outer = outer;

        this.parameters = parameters;

        this.userState = userState;

        this.dateValue = dateValue;

        this.dateMinDateValue = dateMinDateValue;

        this.dateMaxDateValue = dateMaxDateValue;
    }
}
