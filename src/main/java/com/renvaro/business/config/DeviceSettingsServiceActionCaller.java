/*
 * Fetches all device settings for the signed-in user from the device settings service. Before the
 * fetch it blocks until the network is reported available, waiting between checks according to a
 * stepped retry strategy. It then makes a single fetch attempt; a failed fetch is not retried. On
 * success the list is kept for getRetrievedSettings. On failure the last exception can be read
 * through getLastException, and isRetryPending and getNextRetryAt report an ongoing wait.
 */
package com.renvaro.business.config;

import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.RequestedServiceNotAvailableException;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.IWait;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.services.devicesettings.DeviceSettingsServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceSettingsServiceActionCaller {

    /**
     * Passed, together with the MAX_RETRY_WAIT cap, to SteppedRetryStrategy, which produces the
     * wait times.
     */
    private static final String RETRY_STEPS_DEFINITION = "1:10|3:30|6:60";
    private static final int MAX_RETRY_WAIT = 180;
    private static final String TAG = DeviceSettingsServiceActionCaller.class.getName();

    private boolean isRetryPending;
    private DateTime nextRetryAt;    
    private List<DeviceSetting> retrievedSettings;
    private Exception lastException;    
    
    /**
     * The wait is closed in finally, even if the attempt throws.
     */
    public boolean getDeviceSettingsWithRetry() {
        IWait retryWait = new BlockingWait(new SteppedRetryStrategy(RETRY_STEPS_DEFINITION, MAX_RETRY_WAIT));
        lastException = null;
        try {
            return getDeviceSettingsWithRetry(retryWait);
        } finally {            
            retryWait.close();
        }
    }

    public boolean getDeviceSettingsWithRetry(IWait wait) {
        // Resetting the strategy makes each call start its wait sequence from the first step.
        wait.getStrategy().reset();        
        // The only exit from this loop is network availability, so it keeps waiting for as long as
        // the device is offline.
        do {
            if (RemoteConnectionState.getInstance().isNetworkAvailable()) {
                break;
            }
            waitBeforeRetry(null, wait);            
        } while (true);

        final boolean result = doAction();

        if (result) {
            this.lastException = null;
        } else {
            // A failure keeps whatever doAction stored. This overload does not clear lastException
            // first, so an exception from an earlier call can remain.
            this.lastException = getLastException();
        }

        return result;
    }

    private boolean doAction() {
        try {
            NewUserCredentials userCredentials = NewAuthenticator.getInstance().getCurrentCredentials();
            // No credentials gives false without logging or setting lastException.
            if (userCredentials == null) {
                return false;
            }

            URL url = new URL(ServiceLocator.Instance.getServiceAddress("Device Settings"));
            DeviceSettingsServiceClient client = new DeviceSettingsServiceClient(
                    url,
                    ConfigSettings.KnownSettings.getKeepAliveHttps(),
                    userCredentials.getUserName(),
                    userCredentials.getPassToken());
            // Replaced only on success; a failed call leaves the previous list, or null, in place.
            retrievedSettings = client.getAllDeviceSettings();

            return true;
        } catch (RequestedServiceNotAvailableException rsnae) {
            // A missing service is logged but not stored in lastException.
            EventLog.addLogEntry(LogSeverity.Error, "No device settings management service on this environment");
            
        } catch (Exception e) {
            lastException = e;
        }

        return false;
    }

    private void setIsRetryPending(boolean value) {
        if (isRetryPending != value) {
            isRetryPending = value;
        }
    }

    private void setNextRetryAt(DateTime value) {
        nextRetryAt = value;
    }

    /**
     * nextRetryAt is the current time plus the strategy's next wait in seconds (a wait of 30 gives
     * now + 30 s; 0 gives now). It is cleared again once doWait returns.
     */
    private void waitBeforeRetry(Throwable exception, IWait wait) {
        if (exception != null) {
            EventLog.logException(TAG, exception);
        }

        RemoteConnectionState.getInstance().resetConnectionStateAfterLogOut();

        setIsRetryPending(true);

        DateTime now = new DateTime();
        int timeToWait = wait.getStrategy().getNextWaitTime();
        if (timeToWait != 0) {
            now = now.plusSeconds(timeToWait);
        }

        setNextRetryAt(now);

        wait.doWait();

        setNextRetryAt(null);
        
        setIsRetryPending(false);        
    }

    public Exception getLastException() {
        return lastException;
    }

    public DateTime getNextRetryAt() {
        return this.nextRetryAt;
    }
    
    /**
     * Null until the first successful fetch.
     */
    public List<DeviceSetting> getRetrievedSettings() {
        return retrievedSettings;
    }

    public boolean isRetryPending() {
        return this.isRetryPending;
    }    
}
