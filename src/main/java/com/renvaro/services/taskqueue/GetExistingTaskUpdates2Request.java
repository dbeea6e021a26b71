package com.renvaro.services.taskqueue;

/**
 * Request for GetExistingTaskUpdates2: the current state of the tasks already on the device.
 */
public class GetExistingTaskUpdates2Request extends TaskUpdateRequestBase {
    private static final String MappingName = "GetExistingTaskUpdates2";

    public GetExistingTaskUpdates2Request() {
        super(MappingName);
    }
}
