/*
 * Supplies task code with values from its surroundings. Shared-storage lookups go to the
 * SharedStorage singleton. The user name and display name are read from the NewAuthenticator
 * singleton's current credentials.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.SharedStorage;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.forms.ITaskEnvironment;

public class TaskEnvironment implements ITaskEnvironment {

    @Override
    public String getSharedStorageValue(String key) {
        return SharedStorage.Instance.getValue(key);
    }

    @Override
    public String getUserDisplayName() {
        // The credentials are fetched again on every call, so the result follows whichever user is
        // current at that moment.
        return NewAuthenticator.getInstance().getCurrentCredentials().getDisplayName();
    }

    @Override
    public String getUserName() {
        return NewAuthenticator.getInstance().getCurrentCredentials().getUserName();
    }

    @Override
    public String getUserProperty(String key) {
        throw new IllegalAccessError("Method not implemented");
    }
}
