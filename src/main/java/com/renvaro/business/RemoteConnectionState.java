/*
 * Tracks whether the app can reach its remote service by combining device connectivity, the
 * presence of a discovery-service config, authentication state and flags that callers set into one
 * ConnectionStatus and an OfflineReason. A lazily built singleton registers itself for
 * connectivity broadcasts, credential and login-attempt callbacks and config-setting changes, then
 * evaluates once. Each input change leads into reevaluateConnectionState. That method picks a
 * status through a fixed priority chain and lays disruption or activity over an Online result. It
 * then fires a status event followed by a description event to registered listeners.
 * getConnectionDescription maps the current status and reason to string resources for display.
 */
package com.renvaro.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.LoginAttemptListener;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.StringUtility;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extending BroadcastReceiver lets the singleton itself receive CONNECTIVITY_ACTION broadcasts.
 * Implementing the three listener interfaces routes auth and config changes into the same
 * reevaluation path.
 */
public class RemoteConnectionState extends android.content.BroadcastReceiver implements CredentialsStateChangedListener, LoginAttemptListener, ConfigSettingsChangeListener {

    private final static String _tag = "RemoteConnectionState";
    /**
     * Starts as Offline, so the constructor's first evaluation fires no status event when it also
     * computes Offline.
     */
    private ConnectionStatus _connectionState = ConnectionStatus.Offline;
    /**
     * Only turns an Online result into Active; it has no effect on any other status.
     */
    private boolean _ongoingActivity = false;
    private ConnectionStatusChangeListenerSupport _statusChangeSupport = new ConnectionStatusChangeListenerSupport();
    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile RemoteConnectionState _instance;
    /**
     * Set by setOffLine and cleared once the status moves to anything other than Offline, or by
     * clearConnectionError. While it is non-null, any evaluation that gets past the
     * higher-priority checks yields Offline with EarlierConnectionError.
     */
    private Throwable _connectionError;
    private ConnectivityManager _connectivityManager;
    private static Object _instanceLock = new Object();
    private boolean _authConflict = false;
    private ClientValidationResult _clientMgmtFailure = null;
    /**
     * Sticky flag that only clearConnectionError resets. While it is set, an Online result becomes
     * Disrupted.
     */
    private boolean _connectionDisruption = false;
    /**
     * After each reevaluation this is non-null exactly when the computed status is Offline.
     * Connecting and Online never carry a reason.
     */
    private OfflineReason _offlineReason;
    /**
     * When true, the credential check is skipped and the status is treated as Online, provided
     * none of the earlier offline checks matched.
     */
    private boolean ignoreNoCredentials = false;
    /**
     * A single worker runs broadcast-triggered reevaluations off the receiver's thread one at a
     * time. The method they call is synchronized as well, so they also serialize with direct
     * callers.
     */
    private ExecutorService _threadPool = Executors.newSingleThreadExecutor();

    /**
     * Passes false, so setConnectionState and network logging run only when the computed status
     * differs from the stored one.
     */
    private void reevaluateConnectionState() {
        reevaluateConnectionState(false);
    }

    /**
     * Checks run in this priority order: missing service config, device network down, auth
     * conflict, client-management failure, earlier connection error, then credentials. The first
     * match wins. For example, with the network up, _authConflict true and _connectionError set,
     * the result is Offline with AuthConflict, and the stored error is not reported.
     */
    private synchronized void reevaluateConnectionState(boolean ignoreCurrentState) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, "Reevaluating connection state");

        // Reads the live active network each time instead of caching it, so a broadcast-triggered
        // call always sees the current state.
        NetworkInfo networkInfo = this._connectivityManager.getActiveNetworkInfo();
        ConnectionStatus remoteConnectionStatus;
        // Kept so that a description event fires only when the reason actually changes. The field
        // is then reset, so each branch below must set it again.
        OfflineReason oldOfflineReason = this._offlineReason;
        this._offlineReason = null;

        // see what we might assume about the connection state based on the device network state
        remoteConnectionStatus = getConnectionStateFromNetworkInfo(networkInfo);

        // Tested before the network state, so a missing config is reported even while the device
        // is offline.
        if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent()) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to offline based on lack of service config");
            this._offlineReason = OfflineReason.MissingServiceConfig;
            remoteConnectionStatus = ConnectionStatus.Offline;
        } else if (remoteConnectionStatus == ConnectionStatus.Offline) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to offline based on device network state");
            this._offlineReason = OfflineReason.DeviceNetworkState;
        } else if (this._authConflict) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to offline based on sign-in elsewhere");
            this._offlineReason = OfflineReason.AuthConflict;
            remoteConnectionStatus = ConnectionStatus.Offline;
        } else if (this._clientMgmtFailure != null) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to offline based on client management failure");
            this._offlineReason = OfflineReason.ClientManagement;
            remoteConnectionStatus = ConnectionStatus.Offline;
        } else if (_connectionError != null) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to offline based on earlier connection error");
            this._offlineReason = OfflineReason.EarlierConnectionError;
            remoteConnectionStatus = ConnectionStatus.Offline;
        } else {
            // update the state based on credentials
            CredentialsState credsState = NewAuthenticator.getInstance().getCredentialsState();
            // When credentials are being ignored, the switch below is skipped entirely.
            if (!this.ignoreNoCredentials) {
                switch (credsState) {
                    case Missing:
                    case Unknown:
                    case Invalid:
                        this._offlineReason = OfflineReason.MissingOrInvalidCreds;
                        remoteConnectionStatus = ConnectionStatus.Offline;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on missing or invalid creds");
                        break;
                    case Local:
                        // Local credentials count as Connecting only while a log-in attempt is
                        // running. Otherwise they are treated like missing credentials.
                        if (NewAuthenticator.getInstance().isAuthenticationInProgress()) {
                            remoteConnectionStatus = ConnectionStatus.Connecting;
                            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on local creds & log-in in progress");
                        } else {
                            this._offlineReason = OfflineReason.MissingOrInvalidCreds;
                            remoteConnectionStatus = ConnectionStatus.Offline;
                            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on local creds & no log-in in progress");
                        }
                        break;
                    case Valid:
                        remoteConnectionStatus = ConnectionStatus.Online;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on valid creds");
                        break;
                    default:
                        this._offlineReason = OfflineReason.MissingOrInvalidCreds;
                        remoteConnectionStatus = ConnectionStatus.Offline;
                        EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on null cred state");
                        break;
                }
            } else {
                remoteConnectionStatus = ConnectionStatus.Online;
                EventLog.addLogEntry(_tag, LogSeverity.Trace,"Setting ConnectionStatus to " + remoteConnectionStatus + " based on ignored credentials");
            }
        }

        // Both overlays apply only to Online, and disruption takes precedence. For example, Online
        // with _connectionDisruption and _ongoingActivity both true gives Disrupted, not Active.
        if (remoteConnectionStatus == ConnectionStatus.Online && this._connectionDisruption) {
            // an earlier disruption overrides an otherwise online state
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Overriding ConnectionStatus to disrupted based on earlier connection issue");
            remoteConnectionStatus = ConnectionStatus.Disrupted;
        } else if (remoteConnectionStatus == ConnectionStatus.Online && this._ongoingActivity) {
            // overlay ongoing activity
            remoteConnectionStatus = ConnectionStatus.Active;
            EventLog.addLogEntry(_tag, LogSeverity.Trace,"Overriding ConnectionStatus to " + remoteConnectionStatus + " based on ongoing activity");
        }

        // Forcing with ignoreCurrentState still leaves setConnectionState to skip the event when
        // the status is unchanged. Forcing therefore only repeats the network-state log lines.
        if (remoteConnectionStatus == _connectionState && !ignoreCurrentState ) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Connection state unchanged as " + remoteConnectionStatus);
        } else {
            setConnectionState(remoteConnectionStatus);
            logConnectionState(networkInfo, remoteConnectionStatus);
        }

        // The description event fires after the status event, and is built once _connectionState
        // holds the new status.
        if (oldOfflineReason != this._offlineReason) {
            // Built after setConnectionState, so the description reflects the new
            // _connectionState.
            onConnectionDescriptionChanged(getConnectionDescription());
        }
    }

    /**
     * Runs under _instanceLock from getInstance. The initial evaluation happens before any
     * listener can be registered, so it delivers no events; it only sets _connectionState and
     * _offlineReason.
     */
    private RemoteConnectionState() {
        Context appContext = ApplicationBase.getGlobalContext();

        this._connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Listen for network connectivity changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so broadcasts keep arriving for as long as the
        // process holds the receiver.
        appContext.registerReceiver(this, filter);

        // Listen for credentials state changes
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);
        NewAuthenticator.getInstance().registerLoginAttemptListener(this);

        ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);

        // set initial status
        reevaluateConnectionState();
    }

    /**
     * Only availability is checked, not whether the network is connected. A null info means there
     * is no active network.
     */
    private static ConnectionStatus getConnectionStateFromNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Network info is null, so reporting it as offline");
            return ConnectionStatus.Offline;
        } else if (!networkInfo.isAvailable()) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, "Network info reports not available, so reporting it as offline");
            return ConnectionStatus.Offline;
        } else {
            return ConnectionStatus.Online;
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids taking the lock once the instance
     * exists, and the second check stops two racing threads from each building one.
     */
    public static RemoteConnectionState getInstance() {
        if (_instance == null) {
            synchronized (_instanceLock) {
                if (_instance == null) {
                    _instance = new RemoteConnectionState();
                }
            }
        }

        return _instance;
    }

    /**
     * Details are logged only for non-Offline states. Those imply a non-null networkInfo, because
     * a null info always leads to Offline. The catch keeps logging failures from interrupting a
     * reevaluation.
     */
    private void logConnectionState(NetworkInfo networkInfo, ConnectionStatus connectionState) {
        try {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("*** NETWORK STATE CHANGED TO %1$s ***", connectionState));
            if (connectionState != ConnectionStatus.Offline) {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    STATE = %1$s ***", networkInfo.getDetailedState()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    TYPE = %1$s ***", networkInfo.getTypeName()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    SUBTYPE = %1$s ***", networkInfo.getSubtypeName()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    REASON = %1$s ***", networkInfo.getReason()));
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("    INFO = %1$s ***", networkInfo.getExtraInfo()));
            }
        } catch (Throwable throwable) {
            // ignore
        }
    }

    /**
     * The event object is created only when someone is listening. It goes through the same support
     * object as status events.
     */
    private void onConnectionDescriptionChanged(ConnectionStateDescription connectionDescription) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("++onConnectionDescriptionChanged(%1$s)", connectionDescription));
        if (this._statusChangeSupport.hasListeners()) {
            ConnectionDescriptionChangeEvent eo = new ConnectionDescriptionChangeEvent(connectionDescription);
            this._statusChangeSupport.fireEvent(eo);
        }
    }

    /**
     * Receives both old and new values so listeners can react to specific transitions, such as
     * Connecting to Online.
     */
    private void onConnectionStateChanged(ConnectionStatus oldConnectionState, ConnectionStatus newConnectionState) {
        EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("++onConnectionStateChanged(%1$s, %2$s)", oldConnectionState, newConnectionState));
        if (this._statusChangeSupport.hasListeners()) {
            ConnectionStatusChangeEvent eo = new ConnectionStatusChangeEvent(oldConnectionState, newConnectionState);
            this._statusChangeSupport.fireEvent(eo);
        }
    }

    /**
     * Leaving Offline discards the stored connection error, so a later drop to Offline is not
     * blamed on a stale error unless setOffLine records a new one.
     */
    private void setConnectionState(ConnectionStatus remoteConnectionStatus) {
        if (this._connectionState != remoteConnectionStatus) {
            EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("Setting connection state to %1$s", remoteConnectionStatus));

            ConnectionStatus old = this._connectionState;

            this._connectionState = remoteConnectionStatus;
            if (remoteConnectionStatus != ConnectionStatus.Offline) {
                this._connectionError = null;
            }

            onConnectionStateChanged(old, remoteConnectionStatus);
        }
    }

    /**
     * Reevaluates only when the flag was actually set, which avoids redundant work and logging.
     */
    public void clearAuthConflict() {
        if (this._authConflict) {
            this._authConflict = false;
            reevaluateConnectionState();
        }
    }

    public void clearClientManagementError() {
        if(this._clientMgmtFailure != null) {
            this._clientMgmtFailure = null;
            reevaluateConnectionState();
        }
    }

    /**
     * Clears both the error and the disruption flag together, so one call can return an
     * Offline-after-error or Disrupted state to Online.
     */
    public void clearConnectionError() {
        if (this._connectionError != null || this._connectionDisruption) {

            this._connectionError = null;
            this._connectionDisruption = false;
            reevaluateConnectionState();
        }
    }

    /**
     * Works from the stored _connectionState and _offlineReason, not from a fresh evaluation.
     * status defaults to the unknown text, and a banner value of -1 means no banner. A longString
     * set by a branch takes precedence over the status resource.
     */
    public ConnectionStateDescription getConnectionDescription() {
        ConnectionStateDescription description = new ConnectionStateDescription();

        int status = R.string.connection_state_description_unknown;
        int banner = -1;

        switch (_connectionState) {
            case Active:
                status = R.string.connection_state_description_active;
                break;

            case Connecting:
                status = R.string.connection_state_description_connecting;
                break;

            case Disrupted:
                description.error = true;
                description.severe = false;
                status = R.string.connection_state_description_disrupted;
                banner = R.string.connection_state_banner_disrupted;
                break;

            case Offline:
                if (this._offlineReason == null) {
                    status = R.string.connection_state_description_unknown;
                    banner = -1;
                } else {
                    switch (this._offlineReason) {
                        case MissingServiceConfig:
                            description.error = true;
                            description.severe = true;
                            status = R.string.connection_state_description_missing_service;
                            banner = R.string.connection_state_banner_missing_service;
                            break;
                        case AuthConflict:
                            description.error = true;
                            description.severe = true;
                            status = R.string.connection_state_description_auth_conflict;
                            banner = R.string.connection_state_banner_auth_conflict;
                            break;

                        case ClientManagement:
                            description.error = true;
                            description.severe = true;
                            banner = R.string.connection_state_banner_client_management;
                            // A non-empty validation message is shown verbatim as the long text.
                            // Otherwise the generic client-management text is used.
                            if (StringUtility.isNullOrEmpty(this._clientMgmtFailure.getMessage())) {
                                status = R.string.connection_state_description_client_management;
                            } else {
                                description.longString = this._clientMgmtFailure.getMessage();
                            }
                            break;

                        case DeviceNetworkState:
                            description.error = true;
                            description.severe = false;
                            status = R.string.connection_state_description_no_network;
                            banner = R.string.connection_state_banner_no_network;
                            break;

                        case EarlierConnectionError:
                            description.error = true;
                            description.severe = true;
                            status = R.string.connection_state_description_offline_after_error;
                            banner = R.string.connection_state_banner_offline_after_error;
                            break;

                        case MissingOrInvalidCreds:
                            description.error = true;
                            description.severe = true;
                            // When the authenticator has a recorded failure, its summary is shown
                            // after a localized prefix instead of the generic missing-credentials
                            // text. The banner is the same in both cases.
                            AuthenticationOperationException authException = NewAuthenticator.getInstance().getLastFailure();
                            if (authException == null) {
                                status = R.string.connection_state_description_missing_creds;
                                banner = R.string.connection_state_banner_missing_creds;
                            } else {
                                description.longString = ApplicationBase.getGlobalContext().getResources().getString(R.string.auth_failure_prefix) + " " + authException.getSummaryText();
                                banner = R.string.connection_state_banner_missing_creds;
                            }
                            break;
                    }
                }
                break;

            case Online:
                    status = R.string.connection_state_description_online;
        }

        // Fallback for every branch that did not supply its own message, resolving the chosen
        // status resource.
        if(description.longString == null) {

            description.longString = ApplicationBase.getGlobalContext().getResources().getString(status);
        }

        // Resolves a banner only when a branch picked one, so Active, Connecting and Online
        // descriptions carry no banner.
        if (description.bannerString == null && banner != -1) {

            description.bannerString = ApplicationBase.getGlobalContext().getResources().getString(banner);
        }

        return description;
    }

    /**
     * last encountered connection error - this may not reflect the current state
     * @return - the throwable containing the last error details
     */
    public Throwable getConnectionError() {
        return _connectionError;
    }

    public ConnectionStatus getConnectionState() {
        return _connectionState;
    }

    public ClientValidationResult getLastClientManagementFailure() {
        return this._clientMgmtFailure;
    }

    /**
     * Every non-Offline status returns true. An Offline state is attemptable only when the reason
     * is EarlierConnectionError or MissingOrInvalidCreds. For example, Offline because of
     * DeviceNetworkState returns false, while Offline after a failed log-in returns true.
     */
    public boolean isConnectionAttemptable() {
        if (this._connectionState == ConnectionStatus.Offline) {
            if (this._authConflict) {
                return false;
            } else if (this._offlineReason == null) {
                return false;
            } else {
                switch (this._offlineReason) {
                    case EarlierConnectionError:
                    case MissingOrInvalidCreds:
                        break;

                    case DeviceNetworkState:
                    case MissingServiceConfig:
                    case AuthConflict:
                    case ClientManagement:
                        return false;

                }
            }
        }

        return true;
    }

    /**
     * Queries the live network directly, so the answer can differ from the cached status, for
     * example when the network is up but the status is Offline for an auth conflict.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = this._connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    public boolean isOfflineDueToAuthConflict() {
        return this._authConflict;
    }

    public boolean isOfflineDueToClientManagement() {
        return this._clientMgmtFailure != null;
    }

    /**
     * A change to either of these settings clears any auth conflict outright and reevaluates, even
     * when no conflict was set.
     */
    @Override
    public void onConfigSettingChanged(ConfigSettingChangedEventObject eventObject) {
        String changedSetting = eventObject.getSettingName();
        // if user name or discovery service have changed then this might clear an auth conflict
        if (changedSetting.equals("LastUserName") || changedSetting.equals("LastDiscoveryService")) {
            this._authConflict = false;
            reevaluateConnectionState();
        }
    }

    @Override
    public void onCredentialsStateChanged(CredentialsState credentialsState) {
        reevaluateConnectionState();
    }

    @Override
    public void onLoginAttemptEnded() {
        reevaluateConnectionState();
    }

    @Override
    public void onLoginAttemptInProgress() {
        reevaluateConnectionState();
    }

    /**
     * Broadcast delivery runs on the receiver's thread, so the work is handed to the single-thread
     * executor.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // reevaluate on a background thread rather than the receiver's thread

        this._threadPool.execute(new Runnable() {
            public void run() {
                EventLog.addLogEntry(_tag, LogSeverity.Trace, String.format("RemoteConnectionState onReceive() for CONNECTIVITY_ACTION"));
                reevaluateConnectionState();
            }
        });
    }

    /**
     * Registering the same listener twice has no effect, so each listener receives each event
     * once.
     */
    public void registerConnectionStatusChangeListener(ConnectionStatusChangeListener l) {
        if (!this._statusChangeSupport.isListenerRegistered(l)) {
            this._statusChangeSupport.registerListener(l);
        }
    }

    /**
     * Clears the activity overlay so a later Online state is not shown as Active.
     */
    public void resetConnectionStateAfterLogOut() {
        this._ongoingActivity = false;
        reevaluateConnectionState();
    }

    /**
     * A single listener type receives both event kinds. Dispatch is by runtime type, and anything
     * that is not a status event is cast to a description event.
     */
    public class ConnectionStatusChangeListenerSupport extends EventListenerSupportBase<RemoteConnectionState.ConnectionStatusChangeListener, Object> {

        private ConnectionStatusChangeListenerSupport() {
        }

        @Override
        public void fireEvent(RemoteConnectionState.ConnectionStatusChangeListener listener, Object event) {
            if(event instanceof  ConnectionStatusChangeEvent) {
                listener.onConnectionStatusChanged((ConnectionStatusChangeEvent) event);
            } else {
                listener.onConnectionStateDescriptionChanged((ConnectionDescriptionChangeEvent) event);
            }
        }
    }


    public enum OfflineReason {
        EarlierConnectionError,
        DeviceNetworkState,
        MissingOrInvalidCreds,
        MissingServiceConfig,
        AuthConflict,
        ClientManagement
    }

    /**
     * Takes effect only when the evaluated status is Online, where it toggles between Online and
     * Active.
     */
    public void setConnectionIsActive(boolean isActive) {
        this._ongoingActivity = isActive;
        reevaluateConnectionState();
    }

    /**
     * Activity is cleared before the check, but when the status is already Disrupted no
     * reevaluation runs, so that change is not reflected until the next evaluation.
     */
    public void setDisrupted() {
        this._ongoingActivity = false;
        if (this._connectionState != ConnectionStatus.Disrupted) {
            this._connectionDisruption = true;
            reevaluateConnectionState();
        }
    }

    /**
     * Forces the reevaluation so the network details are logged again even when the status does
     * not change.
     */
    public void setIgnoreNoCredentials(boolean ignoreNoCredentials) {
        this.ignoreNoCredentials = ignoreNoCredentials;
        reevaluateConnectionState(true);
    }

    /**
     * The throwable is recorded only when not already Offline; while Offline, a new error is
     * dropped. The resulting reason is EarlierConnectionError unless a higher-priority check
     * matches first.
     */
    public void setOffLine(Throwable e) {
        this._ongoingActivity = false;
        if (this._connectionState != ConnectionStatus.Offline) {
            this._connectionError = e;
            reevaluateConnectionState();
        }
    }

    public void setOfflineDueToAuthConflict() {
        if (!this._authConflict) {
            this._authConflict = true;
            reevaluateConnectionState();
        }
    }

    /**
     * Always reevaluates. Passing null clears the failure in the same way
     * clearClientManagementError does.
     */
    public void setOfflineDueToClientManagement(ClientValidationResult clientValidationResult) {
        this._clientMgmtFailure = clientValidationResult;
        reevaluateConnectionState();
    }

    /**
     * Removing a listener that was never registered is ignored.
     */
    public void unregisterConnectionStatusChangeListener(ConnectionStatusChangeListener l) {
        if (this._statusChangeSupport.isListenerRegistered(l)) {
            this._statusChangeSupport.unregisterListener(l);
        }
    }

    public interface ConnectionStatusChangeListener {
        public void onConnectionStateDescriptionChanged(ConnectionDescriptionChangeEvent eventObject);
        public void onConnectionStatusChanged(ConnectionStatusChangeEvent eventObject);
    }

    /**
     * Non-static inner class, so instances are tied to the singleton that creates them.
     */
    public class ConnectionDescriptionChangeEvent {
        private ConnectionStateDescription description;
        public ConnectionDescriptionChangeEvent(ConnectionStateDescription description) {
            this.description = description;
        }

        public ConnectionStateDescription getDescription() {
            return this.description;
        }
    }

    /**
     * The constructor is private and the fields have no setters, so only getConnectionDescription
     * fills them in. error and severe stay false for Active, Connecting and Online.
     */
    public class ConnectionStateDescription {
        private boolean error;
        private boolean severe;
        private String longString;
        private String bannerString;

        private ConnectionStateDescription() {
            this.error = false;
            this.severe = false;
        }

        public String getBannerString() {
            return this.bannerString;
        }

        public String getLongString() {
            return this.longString;
        }

        public boolean isError() {
            return this.error;
        }

        public boolean isSevere() {
            return this.severe;
        }
    }

    /**
     * Carries the stored status from before the change and the one after it.
     */
    public class ConnectionStatusChangeEvent {
        private ConnectionStatus _oldStatus;
        private ConnectionStatus _newStatus;

        public ConnectionStatusChangeEvent(ConnectionStatus oldStatus, ConnectionStatus newStatus) {
            this._oldStatus = oldStatus;
            this._newStatus = newStatus;
        }

        public ConnectionStatus getNewConnectionState() {
            return this._newStatus;
        }

        public ConnectionStatus getPreviousConnectionState() {
            return this._oldStatus;
        }
    }
}
