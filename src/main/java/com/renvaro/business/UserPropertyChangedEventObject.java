/*
 * Carries a single user property change, naming the property with its old and new values; the
 * constructor replaces the empty-string defaults with whatever it is given, null included.
 */
package com.renvaro.business;

import java.util.EventObject;

class UserPropertyChangedEventObject extends EventObject {
    private static final long serialVersionUID = -7201373446970811376L;
    private String _propertyName = "";
    private String _oldValue = "";
    private String _newValue = "";

    public UserPropertyChangedEventObject(Object source, String propertyName, String oldValue, String newValue) {
        super(source);

        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public String getNewValue() {
        return _newValue;
    }

    public String getOldValue() {
        return _oldValue;
    }

    public String getPropertyName() {
        return _propertyName;
    }
}
