package com.renvaro.selfservice;

import android.app.DatePickerDialog;

import a8.c_2;
import g8.b_2;

/**
 * First step of the date-time pick. It shows a date picker seeded from dateTimeValue with optional
 * bounds, and choosing a date opens the time picker.
 */
class TaskActivity$7$7 implements Runnable {


    @Override
    public void run() {
        TaskActivity activity = outer.activity;

        // the picker's month is zero-based
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new TaskActivity$7$7$1(this), dateTimeValue.j.K().b(dateTimeValue.i), dateTimeValue.j.y().b(dateTimeValue.i) - 1, dateTimeValue.j.e().b(dateTimeValue.i));

        // A null bound leaves that side of the picker unrestricted, and each bound is checked on
        // its own.
        if (dateTimeMinDateValue != null)
            (datePickerDialog.getDatePicker()).setMinDate(dateTimeMinDateValue.i);

        if (dateTimeMaxDateValue != null)
            (datePickerDialog.getDatePicker()).setMaxDate(dateTimeMaxDateValue.i);

        datePickerDialog.show();
    }

    final c_2 dateTimeMaxDateValue;

    final c_2 dateTimeMinDateValue;

    final c_2 dateTimeValue;

    final String userState;

    final b_2 parameters;

    final TaskActivity$7 outer;

    public TaskActivity$7$7(final TaskActivity$7 outer, final b_2 parameters, final String userState, final c_2 dateTimeValue, final c_2 dateTimeMinDateValue, final c_2 dateTimeMaxDateValue) {
        this.outer = outer;

        this.parameters = parameters;

        this.userState = userState;

        this.dateTimeValue = dateTimeValue;

        this.dateTimeMinDateValue = dateTimeMinDateValue;

        this.dateTimeMaxDateValue = dateTimeMaxDateValue;
    }
}
