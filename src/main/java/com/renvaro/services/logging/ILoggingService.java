/*
 * Contract for uploading a compressed mobile log and for attaching a file to a log entry.
 */
package com.renvaro.services.logging;

import com.renvaro.services.InvalidResultException;

import java.util.UUID;

public interface ILoggingService
{
    void addMobileLogData(String environment, String clientId, byte[] compressedLogData) throws InvalidResultException;
    void addLogEntryAttachment(UUID logEntryId, String fileName, byte[] data) throws InvalidResultException;
}
