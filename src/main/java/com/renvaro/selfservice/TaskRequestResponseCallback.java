package com.renvaro.selfservice;

import com.renvaro.business.comms.SendRequestMessageCommsRequest;
import com.renvaro.business.tasks.TaskEventRequestSentListener;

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

    public abstract void onComplete(String responseData);

    public abstract void onError(String reason);

    @Override
    public void requestSent() {
        SendRequestMessageCommsRequest request = _activity._request;
        cancelled = request == null || request.getCancelled();

        if (request != null && request.getSucceeded()) {
            try {
                onComplete(request.getData().getTaskData());
            } catch (IOException e) {
                onError(e.getMessage());
            }
        } else {
            Throwable error = request != null ? request.getException() : null;
            onError(error != null ? error.getMessage() : null);
        }
    }
}
