/*
 * Callback given a shared storage key with its old and new values.
 */
package com.renvaro.business;

public interface SharedStorageChangedListener {
    void onSharedStorageChanged(String key, String oldValue, String newValue);
}
