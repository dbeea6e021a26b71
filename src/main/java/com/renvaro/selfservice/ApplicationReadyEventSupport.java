/*
 * Sends ApplicationReadyListener objects two kinds of event: a one-time signal that the
 * application is ready, and status messages while it is still loading. Both public methods do
 * nothing when no listener is registered.
 */
package com.renvaro.selfservice;

import com.renvaro.common.EmptyEventObject;
import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public class ApplicationReadyEventSupport extends EventListenerSupportBase<ApplicationReadyListener, EventObject> {

    public static class AppReadyEventObject extends EmptyEventObject {
        private AppReadyEventObject(){
            super();
        }
    }

    public static class AppStatusEventObject extends EmptyEventObject {
        private String statusMessage;

        public AppStatusEventObject(String statusMessage){
            super();
            this.statusMessage = statusMessage;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    @Override
    public void fireEvent(ApplicationReadyListener listener, EventObject event) {
        // Dispatch goes by the event's runtime type, so any other EventObject subclass reaches no
        // callback.
        if (event instanceof AppReadyEventObject)
            listener.onApplicationReady();
        else if (event instanceof AppStatusEventObject)
            listener.onApplicationPreparationStateChange(((AppStatusEventObject) event).getStatusMessage());
    }

    public synchronized void applicationIsReady() {
        if (hasListeners()) {
            fireEventAsync(new AppReadyEventObject());

            // Listeners are dropped once the ready event is handed off, so they get the ready
            // callback at most once and later calls do nothing until new listeners register.
            unregisterAllListeners();
        }
    }

    public synchronized void applicationLoadingStateChange(String newStatus){
        if (hasListeners()) {
            fireEventAsync(new AppStatusEventObject(newStatus));
        }
    }

}
