package com.renvaro.business.taskqueue;

import android.os.Binder;

/**
 * The binder TaskQueueService hands to clients in the same process: it gives them the service.
 */
public class TaskQueueServiceBinding extends Binder {
    private final TaskQueueService _service;

    public TaskQueueServiceBinding(TaskQueueService service) {
        _service = service;
    }

    public TaskQueueService getService() {
        return _service;
    }
}
