/*
 * Holds the names tied to one attachment of a log entry: the entry's id, the stored attachment
 * file name and the original file name, each set and read through plain accessors with no checks.
 */
package com.renvaro.selfservice;

/**
 * Represents one attachment to a log entry
 */
public class LogEntryAttachment {
    private String _logEntryId;
    private String _attachmentFileName;
    private String _originalFileName;

    public String getAttachmentFileName() {
        return _attachmentFileName;
    }

    public String getLogEntryId() {
        return _logEntryId;
    }

    public String getOriginalFileName() {
        return _originalFileName;
    }

    public void setAttachmentFileName(String attachmentFileName) {
        this._attachmentFileName = attachmentFileName;
    }

    public void setLogEntryId(String logEntryId) {
        this._logEntryId = logEntryId;
    }

    public void setOriginalFileName(String originalFileName) {
        this._originalFileName = originalFileName;
    }
}
