package com.renvaro.selfservice;

/**
 * Watches TaskEventManager's request queue for a request a screen has queued
 * (TaskEventManager.onRequestQueued). Each time a request is queued the monitor is asked to
 * process the queue, and is told its request is complete when it has done so.
 */
public abstract class RequestQueueMonitor {

    /**
     * Returns true when the queued request this monitor waits for has been dealt with.
     */
    protected abstract boolean processRequestQueue();

    protected abstract void requestComplete();

    public void notifyRequestQueued() {
        if (processRequestQueue()) {
            requestComplete();
        }
    }
}
