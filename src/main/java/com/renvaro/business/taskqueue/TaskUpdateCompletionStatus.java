package com.renvaro.business.taskqueue;

/**
 * The outcome of a task queue update. The values are ordered: PartialSuccess and above mean
 * that tasks were retrieved.
 */
public enum TaskUpdateCompletionStatus {
    NotSet(0),

    Failed(1),

    PartialSuccess(2),

    Succeeded(3);

    private int _value = 0;

    TaskUpdateCompletionStatus(final int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }
}
