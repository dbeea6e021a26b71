package com.renvaro.business.tasks;

/**
 * Told when a request sent through TaskEventManager.sendRequestAsync has been sent and was not
 * cancelled; the request itself carries the result.
 */
public interface TaskEventRequestSentListener {
    void requestSent();
}
