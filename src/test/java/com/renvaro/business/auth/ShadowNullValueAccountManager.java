package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Test double for Robolectric's account manager, which fails on a null user-data value in
 * addAccountExplicitly (it calls toString on each). A device stores such a key as absent, so
 * getUserData gives null for it; this leaves those keys out and does the rest as Robolectric does.
 */
@Implements(AccountManager.class)
public class ShadowNullValueAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        Bundle present = null;
        if (userdata != null) {
            present = new Bundle();
            for (String key : userdata.keySet())
                if (userdata.get(key) != null)
                    present.putString(key, userdata.get(key).toString());
        }
        return super.addAccountExplicitly(account, password, present);
    }
}
