/*
 * Android bound service that fronts a ReferenceUpdateScheduler. Clients bind, get this instance
 * through ReferenceUpdateServiceBinding, and the service forwards their queries, filter changes,
 * listener registrations and synchronise calls to the scheduler. onCreate subscribes the service
 * to the scheduler's updating and completed events and to credential changes from the
 * NewAuthenticator singleton, and onDestroy removes those same three registrations. Credentials
 * turning Valid while discovery and user configuration are both present start a synchronisation. A
 * completion whose status is neither Succeeded nor NotSet publishes a user notification.
 */
package com.renvaro.business.referenceupdate;

import org.joda.time.DateTime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.usernotifications.ReferenceUpdateFailedUserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class ReferenceUpdateService extends Service
        implements ReferenceUpdateCompletedEventListener,
        ReferenceUpdateUpdatingEventListener, CredentialsStateChangedListener {
    private static final String _tag = "ReferenceUpdate.Service";

    /**
     * Created once in the constructor and holding all update state. The service keeps no copy of
     * its own, so the getters below report the scheduler's current values directly.
     */
    private final ReferenceUpdateScheduler _scheduler;
    private final ReferenceUpdateServiceBinding _binding;

    public ReferenceUpdateService() {
        // Only the scheduler and binder are built here; listener registration waits for onCreate.
        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "*** Creating Reference Update Service ***");

        _scheduler = new ReferenceUpdateScheduler();
        // The binder holds this instance, so every bound client reaches the same service object.
        _binding = new ReferenceUpdateServiceBinding(this);
    }

    /**
     * Adds a reference update file filter to the collection.
     *
     * @param filter The file filter
     */
    public void addReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        _scheduler.addReferenceUpdateFileFilter(filter);
    }

    public ReferenceUpdateCompletionDetails getLastCompletionDetails() {
        return _scheduler.getLastCompletionDetails();
    }

    public DateTime getLastRetrieved() {
        return _scheduler.getLastRetrieved();
    }

    public String getStatusMessage() {
        return _scheduler.getStatusMessage();
    }

    public boolean isInProgress() {
        return _scheduler.isUpdateInProgress();
    }

    @Override
    public IBinder onBind(Intent intent) {
        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "*** Binding to Reference Update Service ***");

        // Each bind returns the same binder. Callers get the service by casting it to
        // ReferenceUpdateServiceBinding and calling getService.
        return _binding;
    }

    @Override
    public void onCreate() {
        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "*** Starting Reference Update Service ***");

        // Each register call here has a matching unregister call in onDestroy, so the two lists
        // must be changed together.
        _scheduler.registerUpdatingListener(this);
        _scheduler.registerCompletedListener(this);
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);

        super.onCreate();
    }

    /**
     * When the authentication state changes, check whether we should resume
     * reference update
     *
     * @param state The state of the user credentials
     */
    @Override
    public void onCredentialsStateChanged(final CredentialsState state) {
        // All three conditions must hold. For example, credentials turning Valid while no
        // discovery configuration is present start nothing, and no other state triggers a
        // synchronisation here.
        if (state == CredentialsState.Valid &&
                DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent() &&
                NewAuthenticator.getInstance().isValidUserConfigPresent()) {
            synchroniseReferenceData();
        }
    }

    @Override
    public void onDestroy() {
        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "*** Stopping Reference Update Service ***");

        _scheduler.unregisterUpdatingListener(this);
        _scheduler.unregisterCompletedListener(this);
        NewAuthenticator.getInstance().unregisterCredentialsStateChangedListener(this);

        super.onDestroy();
    }

    @Override
    public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails e) {
        EventLog.addLogEntry(_tag, LogSeverity.Information, "*** Reference Update Completed ***");

        // NotSet is excluded along with Succeeded, so the notification is raised only for any
        // other completion status.
        if (e.getCompletionStatus() != ReferenceUpdateCompletionStatus.Succeeded
            && e.getCompletionStatus() != ReferenceUpdateCompletionStatus.NotSet) {
            UserNotificationPublisher.publish(65280,
                    new ReferenceUpdateFailedUserNotification(this));
        }
    }

    /**
     * The progress payload is ignored; the method is present to implement
     * ReferenceUpdateUpdatingEventListener.
     */
    @Override
    public void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> data) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventLog.addLogEntry(_tag, LogSeverity.Information,
                "*** Unbinding to Reference Update Service ***");

        return super.onUnbind(intent);
    }

    /**
     * External listeners go straight to the scheduler, so they receive the same events the service
     * registered for in onCreate.
     */
    public void registerCompletedListener(
            ReferenceUpdateCompletedEventListener listener) {
        _scheduler.registerCompletedListener(listener);
    }

    public void registerUpdatingListener(ReferenceUpdateUpdatingEventListener listener) {
        _scheduler.registerUpdatingListener(listener);
    }

    /**
     * Removes a reference update file filter from the collection.
     *
     * @param filter The file filter
     */
    public void removeReferenceUpdateFileFilter(ReferenceUpdateFileFilter filter) {
        _scheduler.removeReferenceUpdateFileFilter(filter);
    }

    public void synchroniseReferenceData() {
        _scheduler.synchroniseReferenceData();
    }

    public void unregisterCompletedListener(ReferenceUpdateCompletedEventListener listener) {
        _scheduler.unregisterCompletedListener(listener);
    }

    public void unregisterUpdatingListener(ReferenceUpdateUpdatingEventListener listener) {
        _scheduler.unregisterUpdatingListener(listener);
    }

    /**
     * The data is wiped first and the completion event fired afterwards, so completed listeners,
     * including this service, are notified only after the files are gone.
     */
    public void wipeAllRefData() {
        _scheduler.getFileManager().wipeRefDataForTestPurposes();
        _scheduler.fireCompletionEvent();
    }
}
