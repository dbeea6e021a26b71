package com.renvaro.business;

import java.util.EventObject;

/**
 * The event data describing a change to a SharedStorage value.
 */
class SharedStorageChangedEventObject extends EventObject {
    private static final long serialVersionUID = 8836648191694868946L;
    private String _key = "";
    private String _oldValue = "";
    private String _newValue = "";

    /**
     * The old value comes from SharedStorage.getValue and may be null. Passed values replace the
     * empty-string defaults even when they are null.
     */
    public SharedStorageChangedEventObject(Object source, String key, String oldValue, String newValue) {
        super(source);

        _key = key;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * Gets the Key of the SharedStorage item that has been changed in the current operation.
     */
    public String getKey() {
        return _key;
    }

    /**
     * Gets the new value of the SharedStorage item that has been changed in the current operation.
     */
    public String getNewValue() {
        return _newValue;
    }

    /**
     * Gets the old value of the SharedStorage item that has been changed in the current operation.
     */
    public String getOldValue() {
        return _oldValue;
    }
}
