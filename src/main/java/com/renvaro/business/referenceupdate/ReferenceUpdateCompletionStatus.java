package com.renvaro.business.referenceupdate;

/**
 * How a reference update ended.
 */
public enum ReferenceUpdateCompletionStatus {
    NotSet,
    Succeeded,
    Failed,
    Cancelled,
    RequiresRestart
}
