/*
 * Positions arrive on the main looper through onLocationChanged and collect in a batch list that
 * is guarded by its own lock. They are handed to a single-thread executor when the batch fills or
 * the service is destroyed. Each start command and each update broadcast goes through
 * applyAttributes, which registers the location updates again with the current settings. A flag
 * records the receiver's registration so that it is registered once and unregistered only when
 * registered.
 */
package com.renvaro.business;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.usernotifications.UserNotification;
import com.renvaro.services.gps.GPSServiceClient;
import com.renvaro.services.gps.OperativeGpsCoordinate;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

/**
 * Foreground service that records the device's position every "GPSPollFrequency" seconds and sends
 * the positions to the GPS service in batches of "GPSBatchSize". NewUserCredentials.updateLocationTracker
 * starts and stops it from the user's properties, and broadcasts ACTION_UPDATE_ATTRIBUTES when they
 * change.
 */
public class LocationTrackerService extends Service implements LocationListener {
    public static final String ACTION_UPDATE_ATTRIBUTES = "com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES";
    public static final String EXTRA_POLL_FREQUENCY = "GPSPollFrequency";
    public static final String EXTRA_BATCH_SIZE = "GPSBatchSize";

    private static final String TAG = LocationTrackerService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 100060;
    private static final int DEFAULT_POLL_FREQUENCY_SECONDS = 300;
    private static final int DEFAULT_BATCH_SIZE = 10;

    /**
     * Shared between onLocationChanged and sendBatch; every access holds this list's monitor.
     */
    private final List<OperativeGpsCoordinate> _batch = new ArrayList<>();
    /**
     * One thread, so batches are sent one at a time in the order they were handed over; onDestroy
     * shuts it down.
     */
    private final ExecutorService _sender = Executors.newSingleThreadExecutor();
    private int _pollFrequencySeconds = DEFAULT_POLL_FREQUENCY_SECONDS;
    private int _batchSize = DEFAULT_BATCH_SIZE;
    /**
     * Stops repeated start commands from registering the receiver twice, and onDestroy from
     * unregistering a receiver that never was registered.
     */
    private boolean _receiverRegistered;

    private final BroadcastReceiver _updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyAttributes(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Done on every start command, so the service stays in the foreground with its ongoing
        // notification.
        startForeground(NOTIFICATION_ID, createNotification());
        if (!_receiverRegistered) {
            // Not exported, so broadcasts from other apps do not reach it.
            ContextCompat.registerReceiver(this, _updateReceiver, new IntentFilter(ACTION_UPDATE_ATTRIBUTES),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            _receiverRegistered = true;
        }
        // With START_STICKY the system may restart the service with a null intent; applyAttributes
        // then keeps the current settings and only registers the updates again.
        applyAttributes(intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopped first, so no new position reaches the batch while it is flushed below.
        getLocationManager().removeUpdates(this);
        if (_receiverRegistered) {
            unregisterReceiver(_updateReceiver);
            _receiverRegistered = false;
        }
        // Must come before shutdown, because a shut-down executor rejects new tasks; sends that
        // are already queued still run.
        sendBatch();
        _sender.shutdown();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        OperativeGpsCoordinate coordinate = new OperativeGpsCoordinate();
        coordinate.setLatitude(location.getLatitude());
        coordinate.setLongitude(location.getLongitude());
        coordinate.setLatitudeText(Double.toString(location.getLatitude()));
        coordinate.setLongitudeText(Double.toString(location.getLongitude()));
        // Accuracy is rounded to a whole number, e.g. 4.6 becomes 5.
        coordinate.setAccuracy(Math.round(location.getAccuracy()));
        coordinate.setSpeed(location.getSpeed());
        // getTime is in milliseconds since the epoch.
        coordinate.setDateTimeStamp(new DateTime(location.getTime()));
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // With nobody signed in, the name is left null.
        coordinate.setOperativeName(credentials != null ? credentials.getUserName() : null);

        boolean full;
        synchronized (_batch) {
            _batch.add(coordinate);
            // With a batch size of 10, the tenth position triggers the send, which then happens
            // outside the lock.
            full = _batch.size() >= _batchSize;
        }
        if (full) {
            sendBatch();
        }
    }

    /**
     * Reads the poll frequency (seconds) and batch size from the intent's extras, keeping the
     * defaults for missing or unreadable values, and restarts the location updates with them.
     */
    private void applyAttributes(Intent intent) {
        if (intent != null) {
            // Each setting is parsed on its own, so a bad frequency does not affect the batch
            // size.
            _pollFrequencySeconds = parsePositive(intent.getStringExtra(EXTRA_POLL_FREQUENCY), DEFAULT_POLL_FREQUENCY_SECONDS);
            _batchSize = parsePositive(intent.getStringExtra(EXTRA_BATCH_SIZE), DEFAULT_BATCH_SIZE);
        }

        LocationManager locationManager = getLocationManager();
        // Removes the earlier registration, so the new frequency replaces the old one instead of
        // adding a second stream of updates.
        locationManager.removeUpdates(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            EventLog.addLogEntry(TAG, LogSeverity.Warning, "Location permission not granted, location tracking stopped");
            stopSelf();
            return;
        }
        // Seconds become milliseconds in long arithmetic, e.g. 300 gives 300000; a minimum
        // distance of 0 delivers updates whether or not the device has moved.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, _pollFrequencySeconds * 1000L, 0, this,
                Looper.getMainLooper());
    }

    /**
     * Sends the positions collected so far to the GPS service, off the main thread. Positions that
     * cannot be sent are dropped, so a long outage doesn't build up an unbounded batch.
     */
    private void sendBatch() {
        final List<OperativeGpsCoordinate> coordinates;
        // Copied and cleared under the lock, so new positions can keep arriving while the copy is
        // sent.
        synchronized (_batch) {
            if (_batch.isEmpty()) {
                return;
            }
            coordinates = new ArrayList<>(_batch);
            _batch.clear();
        }
        final NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();
        // The batch is already cleared at this point, so with nobody signed in the copied
        // positions are dropped.
        if (credentials == null) {
            return;
        }
        _sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is built for each send, using the credentials read when the
                    // batch was handed over.
                    GPSServiceClient client = new GPSServiceClient(
                            new URL(ServiceLocator.Instance.getServiceAddress("GPS")),
                            ConfigSettings.KnownSettings.getKeepAliveHttps(),
                            credentials.getUserName(),
                            credentials.getPassToken());
                    client.insertOperativesCoordinates(coordinates);
                } catch (Exception ex) {
                    EventLog.logException(TAG, LogSeverity.Warning, ex, "Unable to send " + coordinates.size() + " positions");
                }
            }
        });
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, UserNotification.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_alert)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOngoing(true)
                .build();
    }

    private LocationManager getLocationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private static int parsePositive(String value, int defaultValue) {
        try {
            // A missing extra makes trim throw NullPointerException, which is caught below; e.g. "
            // 120 " gives 120, while "0", "-5" and "abc" all give the default.
            int parsed = Integer.parseInt(value.trim());
            return parsed > 0 ? parsed : defaultValue;
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }
}
