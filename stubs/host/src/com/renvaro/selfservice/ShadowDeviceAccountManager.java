// Host part (not part of the app): Robolectric's account manager, taking user data with null values
// as Android's does (Robolectric's own calls toString() on each value). The app stores a null id
// token for a user who signs in with a password.
package com.renvaro.selfservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowDeviceAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        Bundle values = null;
        if (userdata != null) {
            values = new Bundle();
            for (String key : userdata.keySet()) {
                if (userdata.get(key) != null)
                    values.putString(key, userdata.get(key).toString());
            }
        }
        return super.addAccountExplicitly(account, password, values);
    }
}
