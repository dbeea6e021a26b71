/*
 * Callback given the whole new user property collection after a change.
 */
package com.renvaro.business;

public interface UserPropertiesChangedListener {
    void onUserPropertiesChanged(UserPropertyCollection newProperties);
}
