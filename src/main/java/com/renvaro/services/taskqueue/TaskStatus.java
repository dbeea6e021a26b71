package com.renvaro.services.taskqueue;

/**
 * Status of a task in the queue; read by name.
 */
public enum TaskStatus {
    New
}
