/*
 * Callback given one property's name with its old and new values.
 */
package com.renvaro.business;

public interface UserPropertyChangedListener {
    void onUserPropertyChanged(String propertyName, String oldValue, String newValue);
}
