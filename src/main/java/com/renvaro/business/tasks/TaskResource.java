/*
 * Mutable record of a task resource's name, download status, percent downloaded and last access
 * time. A new one starts as NotDownloaded at 0 percent with the current time, and each setter
 * overwrites its field without checks.
 */
package com.renvaro.business.tasks;

import java.util.Date;

/**
 * Represents the download state of a named task resource.
 */
public class TaskResource {

    private String _name;
    private int _percentDownloaded;
    private TaskResourceStatus _status;
    /**
     * Set to the creation time and changed only through setLastAccessed.
     */
    private Date _lastAccessed;

    public TaskResource(String name) {
        _name = name;
        _status = TaskResourceStatus.NotDownloaded;
        _percentDownloaded = 0;
        _lastAccessed = new Date();
    }

    public Date getLastAccessed() {
        return _lastAccessed;
    }

    public String getName() {
        return _name;
    }

    public int getPercentDownloaded() {
        return _percentDownloaded;
    }

    public TaskResourceStatus getStatus() {
        return _status;
    }

    public void setLastAccessed(Date value) {
        _lastAccessed = value;
    }

    public void setName(String value) {
        _name = value;
    }

    /**
     * The value is stored as given, with no clamping to 0–100.
     */
    public void setPercentDownloaded(int value) {
        _percentDownloaded = value;

    }

    public void setStatus(TaskResourceStatus value) {
        _status = value;
    }
    
}
