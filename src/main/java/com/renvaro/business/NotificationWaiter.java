package com.renvaro.business;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationServiceClient;
import com.renvaro.services.notification.NotificationWaitResult;
import com.renvaro.utilities.EventLog;

import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Receives the signed-in user's notifications through the notification service's long poll
 * (WaitForNotification) when there is no push token. Each notification goes to
 * FcmNotificationManager as a pushed one does. The wait time is chosen by
 * DefaultNotificationWaitStrategy: a wait the transport cuts off counts as too long.
 * The poll runs on its own thread, not through the CommsScheduler, so a wait never holds up the
 * other requests. It ends when nobody is signed in or the server cancels the wait.
 */
public final class NotificationWaiter implements Runnable {

    private static final String TAG = NotificationWaiter.class.getSimpleName();
    private static final int InitialWaitTime = 60;
    private static final int WaitTimeCeiling = 300;
    private static final int RetryDelay = 30000;

    private static Thread _thread;

    private NotificationWaiter() {
    }

    /**
     * Starts waiting unless a wait is already running.
     */
    public static synchronized void start() {
        if (_thread == null || !_thread.isAlive()) {
            _thread = new Thread(new NotificationWaiter(), TAG);
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void run() {
        ILongRunningRequestStrategy strategy = new DefaultNotificationWaitStrategy(InitialWaitTime, WaitTimeCeiling);
        NewUserCredentials credentials;
        while ((credentials = NewAuthenticator.getInstance().getCurrentCredentials()) != null) {
            try {
                URL url = new URL(ServiceLocator.Instance.getServiceAddress("Notification"));
                NotificationServiceClient client = new NotificationServiceClient(url, ConfigSettings.KnownSettings.getKeepAliveHttps(),
                        credentials.getUserName(), credentials.getPassToken());
                NotificationWaitResult result = client.waitForNotification(strategy.getWaitTime());
                strategy.waitTimeOk();

                if (result.getStatus() == NotificationPendingStatus.ItemPending) {
                    FcmNotificationManager.getInstance().onNotificationReceived(result.getNotification());
                } else if (result.getStatus() == NotificationPendingStatus.CancelledWait) {
                    EventLog.addLogEntry(TAG, LogSeverity.Information, "Notification wait cancelled");
                    return;
                }
            } catch (Exception ex) {
                if (ex instanceof SocketTimeoutException) {
                    strategy.waitTimeTooLong();
                } else {
                    EventLog.logException(TAG, LogSeverity.Warning, ex, "Error waiting for notifications");
                    try {
                        Thread.sleep(RetryDelay);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
