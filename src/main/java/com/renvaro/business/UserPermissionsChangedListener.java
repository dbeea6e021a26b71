/*
 * Callback given the new list of permissions when the user's permissions change.
 */
package com.renvaro.business;

import com.renvaro.services.identity.Permission;

import java.util.List;

public interface UserPermissionsChangedListener {
    void onUserPermissionsChanged(List<Permission> permissions);
}
