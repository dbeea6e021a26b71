/*
 * Delivers a permissions change to one listener by passing it the permission list carried in the
 * event.
 */
package com.renvaro.business;

import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.services.identity.Permission;

import java.util.List;

public class UserPermissionsChangedHandlerSupport
        extends EventListenerSupportBase<UserPermissionsChangedListener, DataEventObject<List<Permission>>> {

    @Override
    public void fireEvent(UserPermissionsChangedListener handler, DataEventObject<List<Permission>> data) {
        handler.onUserPermissionsChanged(data.getData());
    }
}
