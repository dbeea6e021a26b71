package com.renvaro.selfservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Test double for the account manager: Robolectric's fails on a null user data value (the sign-in
 * stores a null id token when there is no token service), which a device stores as no value.
 */
@Implements(AccountManager.class)
public class ShadowDeviceAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        Bundle values = new Bundle();
        if (userdata != null) {
            for (String key : userdata.keySet()) {
                if (userdata.get(key) != null)
                    values.putString(key, userdata.get(key).toString());
            }
        }
        return super.addAccountExplicitly(account, password, values);
    }
}
