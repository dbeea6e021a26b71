/*
 * Declares checks on whether a task can be viewed, opened or deleted, an integer reason for when
 * it cannot be opened, and an update listener with its dispatch support.
 */
package com.renvaro.business;

import com.renvaro.business.tasks.Task;
import com.renvaro.common.EventListenerSupportBase;

import java.util.EventObject;

public interface ITaskActionStrategy {
    boolean canViewDetails(Task task);

    boolean canBeOpened(Task task);

    boolean canBeDeleted(Task task);

    int getReasonForUnopenableTask(Task task);

    public static class UpdatedListenerSupport extends EventListenerSupportBase<UpdatedListener, EventObject> {

        @Override
        public void fireEvent(UpdatedListener listener, EventObject event) {
            listener.onUpdated(event);
        }
    }

    public interface UpdatedListener {
        public void onUpdated(EventObject event);
    }
}
