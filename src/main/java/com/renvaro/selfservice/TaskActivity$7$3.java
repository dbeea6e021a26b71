package com.renvaro.selfservice;

import com.renvaro.business.tasks.TaskEventRequestSentListener;

import g8.b_2;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reports the result of a sent task event request to the script callback named by "callback",
 * passing userState back.
 */
class TaskActivity$7$3 implements TaskEventRequestSentListener {


    @Override
    public void requestSent() {

        // JSON and IO failures are only logged, and the script callback is then never invoked.
        try {
            b_2 j = new b_2();

            // On success the task data goes with "Succeeded". On failure the dialog is hidden and
            // only "Failed" is sent.
            if (outer.activity._request.getSucceeded()) {
                TaskActivity activity = outer.activity;
                activity.setProgressDialogContentText(activity.getString(R.string.updating));

                j.t(outer.activity._request.getData().getTaskData(), "data");

                j.t("Succeeded", "result");
            } else {
                outer.activity.hideDialog();

                j.t("Failed", "result");
            }

            outer.activity.invokeResponseScript(parameters.h("callback"), userState, j);

        } catch (JSONException ex) {
            EventLog.logException(ex);
        } catch (IOException e) {
            EventLog.logException(e);
        }
    }

    final String userState;

    final b_2 parameters;

    final TaskActivity$7 outer;

    public TaskActivity$7$3(final TaskActivity$7 outer, final b_2 parameters, final String userState) {
        this.outer = outer;

        this.parameters = parameters;

        this.userState = userState;
    }
}
