package com.renvaro.business.tasks;

/**
 * The life cycle of a task. The values are ordered: a task whose value is above NotStarted
 * has been started.
 */
public enum TaskStatus {
	New(0),

	NotStarted(1),

	InProgress(2),

	Completing(3),

	Complete(4),

	Abandoned(5),

	Deleted(6);

	private int _value = 0;

	TaskStatus(final int value) {
		_value = value;
	}

	public int value() {
		return _value;
	}
}
