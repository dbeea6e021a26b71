package com.renvaro.services.taskqueue;

/**
 * What happened to a task since the device last asked; read by name.
 */
public enum TaskUpdateStatus {
    New,
    Updated,
    Deleted
}
