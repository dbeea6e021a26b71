package com.renvaro.selfservice;

import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.tasks.TaskEventRequestSentListener;

import com.renvaro.utilities.EventLog;

import org.json.JSONException;

import java.io.IOException;

/**
 * Ends a form's request (TaskActivity._request, sent by TaskEventManager.sendRequestAsync): its
 * reply goes to onComplete, its failure to onError. cancelled tells whether the request was
 * cancelled or dropped by the activity meanwhile.
 */
abstract class TaskRequestResponseCallback implements TaskEventRequestSentListener {

    private final TaskActivity _activity;
    protected boolean cancelled;

    TaskRequestResponseCallback(TaskActivity activity) {
        _activity = activity;
    }

    public abstract void onComplete(String responseData) throws JSONException;

    public abstract void onError(String reason) throws JSONException;

    @Override
    public void requestSent() {
        SendRequestMessageCommsRequest request = _activity._request;
        cancelled = request == null || request.getCancelled();

        // JSON failures are only logged, and the script callback is then never invoked.
        try {
            // On success the progress dialog tells that the form is being updated; on failure it
            // is hidden.
            if (request != null && request.getSucceeded()) {
                _activity.setProgressDialogContentText(_activity.getString(R.string.updating));
                try {
                    onComplete(request.getData().getTaskData());
                } catch (IOException e) {
                    onError(e.getMessage());
                }
            } else {
                _activity.hideDialog();
                Throwable error = request != null ? request.getException() : null;
                onError(error != null ? error.getMessage() : null);
            }
        } catch (JSONException ex) {
            EventLog.logException(ex);
        }
    }
}
