/*
 * Holds one row of the attachments index: the id of the log entry it belongs to, the attached
 * file's original name, and the name of its copy in the active log directory, as filled in by
 * getLogEntryAttachments.
 */
package com.renvaro.utilities;

public class LogEntryAttachment {
    private String _attachmentFileName;
    private String _logEntryId;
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

    public void setAttachmentFileName(String value) {
        _attachmentFileName = value;
    }

    public void setLogEntryId(String value) {
        _logEntryId = value;
    }

    public void setOriginalFileName(String value) {
        _originalFileName = value;
    }
}
