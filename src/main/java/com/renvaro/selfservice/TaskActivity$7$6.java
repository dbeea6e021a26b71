package com.renvaro.selfservice;

import android.app.TimePickerDialog;

import a8.c_2;
import g8.b_2;

/**
 * Shows a time picker seeded with the hour and minute of timeValue.
 */
class TaskActivity$7$6 implements Runnable {


    @Override
    public void run() {
        // true selects the 24-hour clock.
        boolean _flag = true;

        TaskActivity activity = outer.activity;

        (new TimePickerDialog(activity, new TaskActivity$7$6$1(this), timeValue.j.p().b(timeValue.i), timeValue.j.w().b(timeValue.i), _flag)).show();
    }

    final c_2 timeValue;

    final String userState;

    final b_2 parameters;

    final TaskActivity$7 outer;

    public TaskActivity$7$6(final TaskActivity$7 outer, final b_2 parameters, final String userState, final c_2 timeValue) {
        this.outer = outer;

        this.parameters = parameters;

        this.userState = userState;

        this.timeValue = timeValue;
    }
}
