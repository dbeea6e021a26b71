package com.renvaro.selfservice;

import com.renvaro.business.FcmNotificationHandler;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.business.LogUploader;
import com.renvaro.services.notification.NotificationInfo;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The handler for requesting a log.
 *
 * The mobile service can send a special push notification to request logs. This logs
 * both that a log has been requested and also the contents of any error log files
 * stored on this device.
 */
public class LogRequestNotificationHandler extends FcmNotificationHandler {

    private static final String REQUEST_LOG_MESSAGE_TYPE = "RequestLog";

    private LogRequestNotificationHandler() {
        super(REQUEST_LOG_MESSAGE_TYPE);
    }

    /**
     * Creates the handler if none is subscribed to log requests yet.
     */
    public static void create() {
        // Repeated calls construct no second handler for the same message type.
        if (!FcmNotificationManager.getInstance().hasSubscriber(REQUEST_LOG_MESSAGE_TYPE)) {
            new LogRequestNotificationHandler();
        }
    }

    /**
     * Actions to be performed when notification is received.
     * @param notificationInfo
     */
    @Override
    public void notificationReceived(final NotificationInfo notificationInfo) {
        // The upload runs on its own single-thread executor, so this method returns without
        // waiting for the network. shutdown lets the queued task finish, then lets its thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new UploadLog(notificationInfo));
        executor.shutdown();
    }

    public class UploadLog implements  Runnable{
        private NotificationInfo _notification;

        public UploadLog(NotificationInfo notification) {
            this._notification = notification;
        }

        @Override
        public void run() {

            FcmNotificationHandler.acknowledgeNotification(_notification);

            // Any Throwable is swallowed so a failed upload cannot escape the executor thread. If
            // the first upload or the archive throws, the second upload is skipped.
            try {

                // The first upload will include the request to upload the log
                LogUploader.uploadLog();

                // Archive and 2nd upload will make sure any other error files are uploaded
                EventLog.archiveLog();
                LogUploader.uploadLog();

            } catch (Throwable t) {
                // No other handling
            }
        }
    }
}
