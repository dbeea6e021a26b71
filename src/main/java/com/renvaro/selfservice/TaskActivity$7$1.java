package com.renvaro.selfservice;

/**
 * Reloads the form for the working task's form type. Any failure is logged and shown in a dialog
 * with an OK button.
 */
class TaskActivity$7$1 implements Runnable {


    @Override
    public void run() {
        try {
            TaskActivity activity = outer.activity;
            activity.loadTask(activity._task.getWorkingTask().getFormTypeId());

        } catch (final Exception ex) {
            EventLog.logException(ex);

            outer.activity.showDialog(ex.getMessage(), outer.activity.getString(R.string.dialog_ok_button_text), null);
        }
    }

    final TaskActivity$7 outer;

    public TaskActivity$7$1(final TaskActivity$7 outer) {
        this.outer = outer;
    }
}
