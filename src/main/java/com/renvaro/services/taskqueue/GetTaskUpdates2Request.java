package com.renvaro.services.taskqueue;

/**
 * Request for GetTaskUpdates2: the tasks that changed since the device last asked.
 */
public class GetTaskUpdates2Request extends TaskUpdateRequestBase {
    private static final String MappingName = "GetTaskUpdates2";

    public GetTaskUpdates2Request() {
        super(MappingName);
    }
}
