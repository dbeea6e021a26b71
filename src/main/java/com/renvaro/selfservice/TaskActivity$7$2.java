package com.renvaro.selfservice;

import g8.b_2;

/**
 * SAVE(DATA)
 */
class TaskActivity$7$2 implements Runnable {


    /**
     * Saves the "data" parameter into the working task and then completes the task. On failure the
     * activity stays open and shows the error.
     */
    @Override
    public void run() {
        try {
            outer.activity._task.getWorkingTask().save(parameters.f("data"));

            // The task is completed only after the save has succeeded.
            outer.activity._task.complete();

            //When the task is saved then it is permissible to close the task and continue
            outer.activity.finish();
        } catch (final Exception ex) {
            EventLog.logException(ex);

            outer.activity.showDialog(ex.getMessage(), outer.activity.getString(R.string.dialog_ok_button_text), null);
        }
    }

    final b_2 parameters;

    final TaskActivity$7 outer;

    public TaskActivity$7$2(final TaskActivity$7 outer, final b_2 parameters) {
        this.outer = outer;

        this.parameters = parameters;
    }
}
