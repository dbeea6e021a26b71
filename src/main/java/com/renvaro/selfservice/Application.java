package com.renvaro.selfservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.FcmNotificationManager;
import com.renvaro.business.FormManagementConfigMultiplatform;
import com.renvaro.business.FormManager;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.UserPropertiesChangedListener;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.AuthenticationConfiguration;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.config.DiscoveryServiceLocation;
import com.renvaro.business.referenceupdate.ReferenceUpdateService;
import com.renvaro.business.referenceupdate.ReferenceUpdateServiceBinding;
import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.business.tasks.TaskManager;
import com.renvaro.business.tasks.json.JsonTaskStorage;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.GZip;
import com.renvaro.common.ServiceConnection;
import com.renvaro.common.WildcardFileFilter;
import com.renvaro.exceptions.CouldNotCreateDirectoryStructureException;
import com.renvaro.selfservice.refdata.BundledResourceDeployment;
import com.renvaro.selfservice.refdata.ReferenceUpdateHandler;
import com.renvaro.services.InvalidResultException;
import com.renvaro.services.SslTrustInitialisationException;
import com.renvaro.services.X509Utility;
import com.renvaro.services.discovery.DiscoveryServiceClient;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.logging.LoggingServiceClient;
import com.renvaro.utilities.CertificateChecker;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application object that starts initialisation in the background. Once set up, it acts as the
 * process-wide uncaught exception handler and listens for reference update service binding,
 * credentials state and user property changes. Static state is shared with the rest of the app
 * through the static getters.
 */
public class Application extends ApplicationBase implements Thread.UncaughtExceptionHandler, ServiceConnection.ServiceConnectionStatusChangeListener,
        UserPropertiesChangedListener, CredentialsStateChangedListener {

    private static final String TAG = "Application";

    public static final int SCREEN_WIDTH_LARGE = 600;
    /**
     * Key for a config setting holding the timestamp used by the inactivity password prompt.
     * "-1" means it has never been set; "-2" forces a prompt.
     */
    public static final String SETTING_NAME_LAST_SILENCE = "LastLackOfActivities";

    /**
     * Poll interval in milliseconds used while waiting for the reference update service.
     */
    private static final int MINI_WAIT = 200;

    private TaskManager taskManager;
    private final Object appPropertiesSyncLock = new Object();
    private Set<ApplicationUserPropertiesListener> appUserPropsListeners = new HashSet<>();
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    /**
     * Set by the RefDataUpdateInitiator thread only after refUpdateService is assigned. Background
     * start-up and onCredentialsStateChanged poll it.
     */
    private static volatile boolean refUpdateServiceInitResult;
    private static ReferenceUpdateService refUpdateService;
    private static ServiceConnection<ReferenceUpdateServiceBinding> refUpdateConnection;
    private static Context context;
    /**
     * Becomes true when background start-up finishes and is never set back to false here.
     */
    private static volatile boolean appInitialised;
    private static File dataDir;
    ProgressDialog waitUntilReadyDialog = null;
    private static final Object WAIT_UNTIL_READY_DLG_SYNC_LOCK = new Object();
    private static final ApplicationReadyEventSupport READY_SUPPORT = new ApplicationReadyEventSupport();

    /**
     * Cached after the first lookup. Returns null until the static context has been set by
     * background start-up.
     */
    public static File getDataDirectory() {
        if (dataDir == null && context != null) {
            dataDir = getDataDirectory(context);
        }
        return dataDir;
    }

    private static File getDataDirectory(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new File(pi.applicationInfo.dataDir);
        } catch (PackageManager.NameNotFoundException ex) {
            // Falls back to the parent of getFilesDir() when the package cannot be looked up.
            return context.getFilesDir().getParentFile();
        }
    }

    @Override
    public String getAssetImagesPath() {
        return "images";
    }

    @Override
    public Class<?> getDrawableResourcesClass() {
        return R.drawable.class;
    }


    private void configureTaskManagement() {
        TaskManager.setTaskStorageHandler(new JsonTaskStorage());
    }

    /*
    Runs the remaining start-up work on a background thread (started in onCreate). Listeners registered through
    registerApplicationReadyListener are informed of loading progress and notified once the app is ready.
     */
    private void completeInitialisationInBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The static context, and so getContext and getDataDirectory, stay null until this
                // thread reaches this line.
                context = Application.this.getApplicationContext();

                try {
                    EventLog.addLogEntry(LogSeverity.Information, "*** Initialising Trust Manager ***");
                    // Runs before any service calls so they use this trust manager. On failure
                    // start-up continues and relies only on the device's installed CA
                    // certificates.
                    X509Utility.initialiseTrustManager(Application.this.getApplicationContext());
                } catch (SslTrustInitialisationException e1) {
                    EventLog
                            .logException(LogSeverity.Error, e1,
                                    "*** Unable to initialise the SSL trust manager - communications will rely on CA certificates installed on the device only ***");
                }

                String loadingMessage = getResources().getString(R.string.login_logging_in);
                READY_SUPPORT.applicationLoadingStateChange(loadingMessage);
                NewAuthenticator.getInstance().reviveCredentialsFromStorage();

                TaskEventManager taskEventManager = TaskEventManager.Instance;

                taskEventManager.setTaskQuarantinedMessage(getString(R.string.task_quarantined));

                // Binding completes asynchronously. The wait loop below depends on it having been
                // started here.
                createServiceBindings();

                taskEventManager.setTaskQuarantinedMessage(getString(R.string.task_quarantined));

                if (taskEventManager.getQuarantinedEventCount() > 0) {
                    taskEventManager.retryQuarantinedEvents();
                }

                EventLog.addLogEntry(LogSeverity.Information, "*** completeInitialisationInBackground: log 100 ***");
                BundledResourceDeployment bundledResourceDeployment = new BundledResourceDeployment(Application.this, READY_SUPPORT);
                bundledResourceDeployment.deployBundledAssetsIfRequired();

                try {
                    // These steps share one catch block, so a failed directory skips every step
                    // after it. If TaskManager's own directories fail, taskManager stays null and
                    // getTaskManager returns null.
                    TaskManager.ensureDirectories();
                    taskManager = new TaskManager();

                    ResourceFileManager.ensureDirectories();
                    ResourceFileManager.refreshResourceFileList();

                    taskEventManager.ensureDirectories();
                    taskEventManager.loadEvents();

                } catch (CouldNotCreateDirectoryStructureException e) {
                    EventLog.logException(LogSeverity.Error, e, "*** Unable to create TaskManager directories ***");
                }

                EventLog.addLogEntry(LogSeverity.Information, "*** completeInitialisationInBackground: log 200 ***");

                File resDirectory = ResourceFileManager.getResourceDirectory();

                int count = 0;
                String startingService = "";

                File[] resourceFiles = resDirectory.listFiles(new WildcardFileFilter("*.java"));

                if (resourceFiles != null) {
                    for (File resourceFile : resourceFiles) {
                        resourceFile.delete();
                    }
                }

                Application.this.prepareImages();

                // Add uncaught exception handler
                defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

                Thread.setDefaultUncaughtExceptionHandler(Application.this);

                // Wait for the reference update service to be bound.
                while (!refUpdateServiceInitResult) {

                    // Waits until onServiceConnectionStatusChanged has stored the reference update
                    // service, polling every MINI_WAIT ms. The starting-service message is sent on
                    // the first pass only.
                    if (count == 0) {
                        startingService = getResources().getString(R.string.starting_service);
                        READY_SUPPORT.applicationLoadingStateChange(startingService);
                        count++;
                    }

                    try {
                        Thread.sleep(MINI_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // These handlers are created only once the reference update service is available.
                ReferenceUpdateHandler.create();
                UserPropertiesNotificationHandler.create();
                LogRequestNotificationHandler.create();
                MessagesNotificationHandler.create();

                // Set before listeners are notified, so any listener registering from now on is
                // called straight away instead of being queued.
                appInitialised = true;
                READY_SUPPORT.applicationIsReady();
            }
        }).start();

    }

    /**
     * Convenience method for retrieving the global application context.
     * <p/>
     * This must not be used to retrieve a user interface context.
     * <p/>
     * User interface components such as dialog boxes or the notification system
     * must be associated with an activity.
     *
     * @return The context.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Get the reference update service.
     *
     * @return The reference update service instance.
     */
    public static ReferenceUpdateService getReferenceUpdate() {
        return refUpdateService;
    }

    /**
     * Binds to the internal reference update service.
     */
    @SuppressLint("InlinedApi")
    private void createServiceBindings() {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Binding to internal services.");

        refUpdateConnection = new ServiceConnection<>(Application.this);
        Intent refUpdateServiceIntent = new Intent(Application.this, ReferenceUpdateService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. BIND_ABOVE_CLIENT
        // ranks the service above this process in importance.
        bindService(refUpdateServiceIntent, refUpdateConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    /**
     * When the app is already initialised, the listener is called synchronously on the caller's
     * thread. Otherwise it is queued until start-up completes.
     */
    public static void registerApplicationReadyListener(ApplicationReadyListener listener) {
        if (appInitialised) {
            listener.onApplicationReady();
        } else {
            READY_SUPPORT.registerListener(listener);
        }
    }

    public static void unregisterApplicationReadyListener(ApplicationReadyListener listener) {
        READY_SUPPORT.unregisterListener(listener);
    }

    /**
     * Get the identity service client that can be used for authenticating with
     * the service.
     *
     * @param username Username of the credentials to use.
     * @param password Password of the credentials to use.
     * @return An identity service client instance.
     * @throws InvalidResultException Invalid result from the discovery service.
     * @throws MalformedURLException  Invalid URL for a web service.
     */
    public IdentityServiceClient getIdentityServiceClient(String username, final String password) throws InvalidResultException, MalformedURLException {
        URL baseAddr = null;

        // The first configured discovery location takes precedence over the URL in resources. The
        // discovery service then supplies the Identity service address.
        if (DiscoveryServiceConfiguration.getServiceConfigurations().size() > 0) {
            DiscoveryServiceLocation location = DiscoveryServiceConfiguration.getServiceConfigurations().get(0);
            baseAddr = location.getServiceUrl();
        } else {
            baseAddr = new URL(getString(R.string.discovery_service_url));
        }

        DiscoveryServiceClient client = new DiscoveryServiceClient(baseAddr, false);
        String serviceUrl = client.getServiceAddress("Identity");

        baseAddr = new URL(serviceUrl);
        return new IdentityServiceClient(baseAddr, false, username, password);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** " + getString(R.string.app_name) + " for Android has started, package name " + getPackageName() + " ***");

        // Exits the process with status 1 unless the signing certificate matches one of the two
        // digests held in resources.
        if (!CertificateChecker.verify(this, new String[]{getString(R.string.upload_key_sha1), getString(R.string.play_store_sha1)})) {
            // Kill the app.
            System.exit(1);
        }

        try {

            // Log the current version.
            EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** App version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "***");

        } catch (PackageManager.NameNotFoundException e) {

            EventLog.addLogEntry(TAG, LogSeverity.StartUp, "*** App version: unknown? ***");

        }

        String channelID = "firsttouch_channel";
        String channelName = getString(R.string.app_name) + " Notifications";
        CharSequence name = channelName; // The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
        // Re-creating a channel with an existing ID only updates its name and description. Changes
        // to importance, lights or vibration do not reach installs that already have the channel.
        NotificationChannel mChannel = new NotificationChannel(channelID, name, importance);
        mChannel.setLightColor(Color.WHITE);
        // Android reads the pattern as alternating off and on durations in milliseconds, starting
        // with a delay. Here that is: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
        mChannel.setVibrationPattern(new long[]{1000, 1000,1000, 1000, 1000});
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.getGlobalContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);

        NewAuthenticator.createInstance(new AuthenticationConfiguration() {
            @Override
            public Class<?> getAuthenticationActivity() {
                return LoginActivity.class;
            }

            @Override
            public Class<?> getClientManagementErrorActivity() {
                return null;
            }

            @Override
            public boolean isAnonymousTasksAllowed() {
                return true;
            }

            @Override
            public String getAccountTypeName() {
                return getResources().getString(R.string.account_type);
            }
        });

        FormManager.createInstance(new FormManagementConfigMultiplatform());
        FormManager.getInstance().addPermissionsExemptForm(getString(R.string.registration_form));
        FormManager.getInstance().addPermissionsExemptForm(getString(R.string.forgot_password_form));
        FormManager.getInstance().initialise();

        // Set the task storage handler with JSON support.
        configureTaskManagement();

        // User property changes.
        NewUserCredentials.registerUserPropertiesChangedListener(this);

        EventLog
                .addLogEntry(TAG, LogSeverity.Trace, "Turning on ignore no credentials on start");
        RemoteConnectionState.getInstance().setIgnoreNoCredentials(true);

        // Handler for Saving and Reloading Server-defined config settings.
        ConfigSettings.getInstance().setServerSettingsTranslator(new SettingsTranslator(this));

        // Credentials set/unset listener.
        NewAuthenticator.getInstance().registerCredentialsStateChangedListener(this);


        //Forms Framework Initialisation setup
        FormManager.createInstance(new FormManagementConfigMultiplatform());
        FormManager.getInstance().addPermissionsExemptForm("Registration");

        FormManager.getInstance().addPermissionsExemptForm("Forgot Password");
        FormManager.getInstance().initialise();

        // User property changes.
        NewUserCredentials.registerUserPropertiesChangedListener(this);

        // Outside developer mode, the discovery service URL comes from the app resources.
        boolean developerModeActive = com.renvaro.business.config.ConfigSettings.getInstance().getValueBoolean("DeveloperModeActive", false);
        // In developer mode the stored discovery URL is left as it is. Otherwise it is overwritten
        // from resources on every start, and a failure is only printed.
        if (!developerModeActive) {
            String configuredEnvironmentUrl = getString(R.string.discovery_service_url);
            try {
                DiscoveryServiceConfiguration.setDiscoveryServiceURLDirectly("Environment", configuredEnvironmentUrl);
            } catch (InvalidServiceConfigurationFileException e) {
                e.printStackTrace();
            }

        }

        // Start-up continues on a background thread, so onCreate returns before the app is ready.
        // Callers wait through registerApplicationReadyListener or showDialogUntilReady.
        FcmNotificationManager.createInstance(this);
        completeInitialisationInBackground();
    }

    @Override
    public void onServiceConnectionStatusChanged(
            DataEventObject<ServiceConnection.ServiceConnectionStatus> eventObj) {

        Object sender = eventObj.getSource();
        ServiceConnection.ServiceConnectionStatus status = eventObj.getData();

        // Only the reference update connection is handled. The binder is read on a separate
        // thread.
        if (sender == refUpdateConnection) {

            // Perform an initial initialisation of reference data.

            Thread t = new Thread("RefDataUpdateInitiator") {

                @Override
                public void run() {
                    EventLog.addLogEntry(TAG, LogSeverity.Trace, "Launching ref data update request on thread " + Thread.currentThread().getId());

                    ReferenceUpdateServiceBinding binding = refUpdateConnection.getBinder();
                    refUpdateService = binding.getService();

                    FormManager.getInstance().onReferenceUpdateServiceReady(refUpdateService);

                    // Set last, only after refUpdateService is assigned and FormManager has been
                    // handed the service.
                    refUpdateServiceInitResult = true;
                }

            };

            t.start();

        }

    }

    @Override
    public void onCredentialsStateChanged(final CredentialsState state) {
        final NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Runs for every state change. With no current credentials the saved properties are
        // cleared and not replaced.
        onUserPropertiesChanged(credentials == null ? null : credentials.getUserProperties());

        // Only valid credentials continue, and this blocks the calling thread until the reference
        // update service is ready. The username is saved first, then reference data, server
        // settings and push registration follow in that order.
        if (credentials != null && state == CredentialsState.Valid) {
            saveUsername(credentials.getUserName());

            // Wait for the reference update service to be bound.
            while (refUpdateServiceInitResult == false) {

                try {
                    Thread.sleep(MINI_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            refUpdateService.synchroniseReferenceData();

            // We have credentials and they are valid. Go ask the upstream for the settings we need.
            ConfigSettings.getInstance().getSettingsFromServer();

            // Now we go and get push notifications.
            FcmNotificationManager.getInstance().registerUserForNotifications(credentials.getUserName());
        }
    }

    @Override
    public void onUserPropertiesChanged(UserPropertyCollection newProperties) {
        // Clearing and saving happen under one lock hold, so readers never see a half-replaced
        // set. Listeners are notified after the lock is released.
        synchronized (appPropertiesSyncLock) {
            EventLog.addLogEntry("Application", LogSeverity.Information, "Properties received from auth piece");
            clearProperties();
            if (newProperties != null)
                saveProperties(newProperties);
        }
        for (ApplicationUserPropertiesListener listener : appUserPropsListeners) {
            listener.onApplicationUserPropertiesChanged();
        }
    }

    /**
     * Adds a listener to be notified when the user properties change.
     *
     * @param listener
     */
    public void registerAppUserPropertiesListener(ApplicationUserPropertiesListener listener) {
        //we don't care if already there
        appUserPropsListeners.add(listener);
    }

    /**
     * Archive the log file and upload the archived log to the logging service in the background.
     */
    public void uploadLogs() {
        // The log is archived first, so the upload compresses the archived "logfile" rather than
        // the live log.
        EventLog.archiveLog();

        // Each call creates its own single-thread executor.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            public void run() {
                ByteArrayOutputStream os = null;

                try {
                    // Send the log file to the service.
                    URL baseAddr;
                    if (DiscoveryServiceConfiguration.getServiceConfigurations().size() > 0) {
                        DiscoveryServiceLocation location = DiscoveryServiceConfiguration.getServiceConfigurations().get(0);
                        baseAddr = location.getServiceUrl();
                    } else {
                        baseAddr = new URL(getString(R.string.discovery_service_url));
                    }

                    DiscoveryServiceClient client = new DiscoveryServiceClient(baseAddr,
                            false);

                    baseAddr = new URL(client.getServiceAddress("Logging"));
                    NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

                    LoggingServiceClient loggingService = new LoggingServiceClient(baseAddr,
                            false, credentials.getUserName(), credentials.getPassToken());

                    os = GZip.compressFile(new File(EventLog.getArchivedLogDirectory(), "logfile"));

                    loggingService.addMobileLogData("1stTouchSelfService",
                            "1stTouchSelfService", os.toByteArray());
                } catch (Throwable ex) {
                    EventLog.logException(LogSeverity.Error, ex);
                } finally {
                    // The stream is still null if compression or an earlier step failed. A failure
                    // on close is ignored.
                    if (os != null) {

                        try {
                            os.close();
                        } catch (IOException ex) {
                            // Do nothing.
                        }

                    }

                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Installed as the default handler partway through background start-up. Exceptions before that
     * point go straight to the previous handler.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Log the exception and a trace.
        StringBuilder message = new StringBuilder(String.valueOf(ex.getMessage()));

        // String.valueOf turned a null message into "null". Each frame is appended as " at
        // <frame>" so the whole trace fits in one log entry.
        StackTraceElement[] traces = ex.getStackTrace();
        for (StackTraceElement trace : traces) {
            message.append(" at ");
            message.append(trace.toString());
        }

        EventLog.logException(LogSeverity.Error, ex, getString(R.string.unhandled_exception)
                + "  " + message.toString());

        // Upload the logs to the service
        uploadLogs();

        // Let the default uncaught exception handler take over.
        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }

    /**
     * Removes a listener from the list and stops further notifications
     *
     * @param listener
     */
    public void unregisterAppUserPropertiesListener(
            ApplicationUserPropertiesListener listener) {
        appUserPropsListeners.remove(listener);
    }

    // //////////////////////////////////////////////
    // USER PROPERTIES METHODS
    // //////////////////////////////////////////////

    /**
     * Clear the saved properties for user.
     */
    public void clearProperties() {
        // Properties are stored flat as propertiesCount plus property<i>Name and property<i>Value;
        // three properties use indices 0 to 2. Clearing sets the count to 0 and blanks the old
        // entries rather than removing them.
        synchronized (appPropertiesSyncLock) {
            SharedPreferences userDetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();

            int count = userDetails.getInt("propertiesCount", 0);

            editor.putInt("propertiesCount", 0);
            for (int i = 0; i < count; i++) {

                editor.putString("property" + i + "Name", "");
                editor.putString("property" + i + "Value", "");
            }

            editor.commit();
        }

    }


    /**
     * Remove saved user details.
     */
    public void clearSavedUser() {

        // When called on the main thread, do the work on a background thread instead.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            // The new thread calls this method again, and off the main thread the check fails, so
            // the work runs there. The main-thread caller returns before anything is cleared.
            Thread thread = new Thread() {

                public void run() {
                    clearSavedUser();
                }

            };
            thread.start();
            return;
        }

        NewAuthenticator.getInstance().clearCurrentCredentials();
        clearProperties();
    }

    /**
     * Retrieve the saved properties from the shared preferences.
     *
     * @return List of properties.
     * @see NewUserCredentials#getUserProperties()
     */
    public List<NameValuePair> getProperties() {
        synchronized (appPropertiesSyncLock) {
            SharedPreferences userDetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);

            NameValuePair pair;
            List<NameValuePair> list = new ArrayList<>();

            // Only the first propertiesCount entries are read, so entries blanked by
            // clearProperties are ignored.
            int count = userDetails.getInt("propertiesCount", 0);
            EventLog.addLogEntry(TAG, LogSeverity.Information, "Properties fetched: there are " + count);

            for (int i = 0; i < count; i++) {
                pair = new NameValuePair();
                pair.setName(userDetails.getString("property" + i + "Name", ""));
                pair.setValue(userDetails.getString("property" + i + "Value", ""));

                list.add(pair);
            }

            return list;
        }
    }

    /**
     * Get a saved property.
     *
     * @param key Key for the property.
     * @return The property or null if it does not exist.
     */
    public String getProperty(String key) {
        synchronized (appPropertiesSyncLock) {
            // Returns the first matching value. A null key never matches.
            for (NameValuePair pair : getProperties()) {
                if (pair.getName() != null && pair.getName().equals(key))
                    return pair.getValue();
            }

            return null;
        }
    }

    /**
     * Retrieve the saved password of the last user.
     *
     * @return The password.
     */
    public String getPassword() {

        // Without a saved username no lookup is made and null is returned.
        if (getUsername() == null) return null;

        return NewAuthenticator.getInstance().getSavedPassword(getUsername());
    }

    @Override
    public int getSmallNotificationIcon() {
        return R.drawable.ic_launcher_noalpha;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }


    /**
     * This method checks if the app is past its Inactivity Password Prompt and, if so, shows the reauthentication screen.
     *
     * @return True if a prompt needed throwing up and false if no.
     */
    public boolean checkIfInactivityPasswordPromptRequired(final Activity fromActivity) {
        EventLog.addLogEntry(LogSeverity.Trace, "Considering if password prompt required");

        boolean promptNeeded = false;
        long lastInactivityPoint = -1, currentTimePoint = System.currentTimeMillis();

        boolean preconditionsApply = true;

        //If we don't having a known user then we can't ask them for their password
        if (!NewAuthenticator.getInstance().hasLocalUserToValidate()) {
            EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because no user");
            preconditionsApply = false;
        }

        //Ensure that the feature dictates that we need to behave in this way.
        String prefSecurityAutoLogout = getResources().getString(R.string.pref_key_security_autoLogoutEnabled);
        if (!ConfigSettings.getInstance().getValueBoolean(prefSecurityAutoLogout, false)) {
            EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because feature disabled");
            preconditionsApply = false;
        }

        //If the check does not apply, reset the inactivity timestamp
        if (!preconditionsApply) {
            EventLog.addLogEntry(LogSeverity.Trace, "Password expiry time reset bc check aborted");
            resetInactivityTimeout(false);
            return false;
        }

        lastInactivityPoint = ConfigSettings.getInstance().getValueLong(Application.SETTING_NAME_LAST_SILENCE, -1);

        //If we've never timed out, then don't fire one off now
        if (lastInactivityPoint != -1) {
            int timeoutMins;
            String prefSecurityAutoLogoutPeriod = getResources().getString(R.string.pref_key_security_autoLogoutPeriod);
            int savedPrefTimeoutPeriod = ConfigSettings.getInstance().getValueInt(prefSecurityAutoLogoutPeriod, -1);

            // With no configured period the method returns without prompting. Unlike the other
            // exits, it leaves the stored timestamp untouched.
            if (savedPrefTimeoutPeriod != -1) {
                timeoutMins = savedPrefTimeoutPeriod;
            } else {
                EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: aborting because no inactivity time in prefs");
                return false;
            }

            //Using the period from the settings, decide if the idle gap counts as being logged out
            if (lastInactivityPoint != -2) {
                // Minutes to milliseconds. A 15-minute period gives 15 * 1000 * 60 = 900000, and a
                // prompt follows only when more than that has passed since the stored timestamp.
                long timeoutAsMilli = timeoutMins * 1000 * 60;
                long gapSinceActivity = currentTimePoint - lastInactivityPoint;

                EventLog.addLogEntry(LogSeverity.Trace, "Considering password expiry: currently " + gapSinceActivity + " vs the required "
                        + timeoutAsMilli);

                promptNeeded = gapSinceActivity > timeoutAsMilli;
            } else {
                promptNeeded = true;
            }
        }
        if (promptNeeded) {
            Intent reauth = new Intent(this, ReauthenticateActivity.class);
            if (fromActivity != null) {
                EventLog.addLogEntry(LogSeverity.Trace, "Asked for password prompt from activity");
                fromActivity.startActivity(reauth);
            } else {
                EventLog.addLogEntry(LogSeverity.Trace, "Asked for password prompt from app");
                // Starting an activity from the application context rather than an activity
                // requires a new task.
                reauth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(reauth);
            }
        } else {
            EventLog.addLogEntry(LogSeverity.Trace, "Password expiry time reset bc check said not required");
            resetInactivityTimeout(false);
        }
        return promptNeeded;
    }

    /**
     * Stores the current time as the inactivity timestamp, unless a prompt is being forced and this is not a forced reset.
     *
     * @param isSuspending
     */
    public void resetInactivityTimeout(final boolean isSuspending) {
        long tag = ConfigSettings.getInstance().getValueLong(SETTING_NAME_LAST_SILENCE, -1);
        long now = System.currentTimeMillis();

        // Ordinary resets preserve a forced prompt (-2). Only a suspending reset overwrites it
        // with the current time.
        if (isSuspending || tag != -2) {
            EventLog.addLogEntry(LogSeverity.Trace, "Reset password inactivity timeout");
            ConfigSettings.getInstance().setValueLong(SETTING_NAME_LAST_SILENCE, now);
        }
    }


    /**
     * Persist the user properties to the preferences file.
     *
     * @param properties Collection of properties to save.
     */
    public void saveProperties(UserPropertyCollection properties) {
        int i = 0;

        synchronized (appPropertiesSyncLock) {
            SharedPreferences userDetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();

            List<String> keys = properties.getPropertyNames();

            // The count and the entries are written in one commit. Entry positions follow the
            // order of getPropertyNames.
            editor.putInt("propertiesCount", keys.size());

            for (String key : keys) {
                editor.putString("property" + i + "Name", key);
                editor.putString("property" + i + "Value",
                        properties.getUserProperty(key));
                i++;
            }

            editor.commit();
        }

    }

    public void saveUsername(String un) {

        ConfigSettings.getInstance().setValueString("LastUserName", un);

        // TaskManager is created during background start-up, so before then the refresh is
        // skipped.
        if (getTaskManager() != null)
            getTaskManager().refreshTaskList();

    }

    public String getUsername() {
        return ConfigSettings.getInstance().getValueString("LastUserName");
    }

    /**
     * Shows a dialog until the app is ready, all on the UI thread. When the app gets ready, your runnable will be called
     *
     * @param caller       The activity which you're calling showDialogUntilReady from
     * @param onCompletion The UI thread stuff you wannna run when the app is ready
     */
    public void showDialogUntilReady(final Activity caller, final Runnable onCompletion) {
        // Everything runs on the UI thread. When the app is already ready, onCompletion runs at
        // once and no dialog is shown.
        caller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //If we're ready, get on with the thing
                if (appInitialised) {
                    onCompletion.run();
                } else {
                    // At most one waiting dialog is tracked. An earlier one is dismissed before a
                    // new one is created.
                    synchronized (WAIT_UNTIL_READY_DLG_SYNC_LOCK) {
                        if (waitUntilReadyDialog != null) {
                            waitUntilReadyDialog.dismiss();
                            waitUntilReadyDialog = null;
                        }
                    }

                    //Show the waiting dialog
                    synchronized (WAIT_UNTIL_READY_DLG_SYNC_LOCK) {
                        waitUntilReadyDialog = new ProgressDialog(caller);
                        // Not cancellable, so the user cannot dismiss it before the app is ready.
                        waitUntilReadyDialog.setCancelable(false);
                        String appLoadingMessage = Application.this.getString(R.string.app_loading);
                        waitUntilReadyDialog.setMessage(appLoadingMessage);
                        waitUntilReadyDialog.show();
                    }

                    //Hook a waiting event
                    registerApplicationReadyListener(new ApplicationReadyListener() {
                        // May be called from the background start-up thread, so onCompletion is
                        // posted back to the UI thread.
                        @Override
                        public void onApplicationReady() {
                            synchronized (WAIT_UNTIL_READY_DLG_SYNC_LOCK) {
                                if (waitUntilReadyDialog != null) {
                                    waitUntilReadyDialog.dismiss();
                                    waitUntilReadyDialog = null;
                                }
                            }

                            // Make sure that the code is run on the UI thread
                            caller.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCompletion.run();
                                }
                            });
                        }

                        @Override
                        public void onApplicationPreparationStateChange(String state) {

                        }

                    });
                }
            }
        });
    }

    /**
     * Returns true once the application has finished its background initialisation.
     *
     * @return
     */
    public boolean isApplicationReady() {
        return appInitialised;
    }
}
