package com.renvaro.services.taskqueue;

/**
 * Format of task data content; sent and read by name.
 */
public enum TaskDataFormat {
    Xml,
    Json
}
