package com.renvaro.services.messaging;

/**
 * Where a message stands for its recipient; sent and read by name.
 */
public enum MessageRecipientStatus {
    Created,
    Received,
    Read,
    Deleted
}
