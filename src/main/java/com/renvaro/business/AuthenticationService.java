/*
 * Bound service that hands callers the binder of an AccountAuthenticator. The system runs onCreate
 * before onBind, so the authenticator exists whenever a binder is requested.
 */
package com.renvaro.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.auth.AccountAuthenticator;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class AuthenticationService extends Service
{
    private AccountAuthenticator _authenticator;

    @Override
    public IBinder onBind(final Intent intent)
    {
        return _authenticator.getIBinder();
    }

    @Override
    public void onCreate()
    {
        EventLog.addLogEntry(LogSeverity.StartUp, "*** Starting Identity Service Authenticator ***");
        _authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy()
    {
        // Only logs; the authenticator needs no release here.
        EventLog.addLogEntry(LogSeverity.StartUp, "*** Stopping Identity Service Authenticator ***");
    }
}
