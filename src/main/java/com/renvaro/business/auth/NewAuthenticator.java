package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.AuthenticatedEventListener;
import com.renvaro.business.AuthenticatedEventObject;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.CredentialsStateChangedListener;
import com.renvaro.business.CredentialsStateChangedListenerSupport;
import com.renvaro.business.InvalidCredentialsHandlerSupport;
import com.renvaro.business.InvalidCredentialsListener;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.config.ConfigSettingChangedEventObject;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.ConfigSettingsChangeListener;
import com.renvaro.business.config.DiscoveryServiceConfiguration;
import com.renvaro.business.taskqueue.TaskQueueServiceCommunicator;
import com.renvaro.business.usernotifications.UserNotification;
import com.renvaro.business.usernotifications.UserNotificationPublisher;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;

@SuppressWarnings("FieldCanBeLocal")
public class NewAuthenticator implements ConfigSettingsChangeListener 
{
    
    /**
     * The same id is used to publish and unpublish, so clearSessionExpiryNotification removes what
     * restoreSessionExpiryNotification posted.
     */
    public static final int NOTIFICATION_ID_SESSION_EXPIRY = 100050;
    
    public static final int NOTIFICATION_ID_PASSWORD_EXPIRY = 100051;
    
    private static final String TAG = NewAuthenticator.class.getSimpleName();
    private static NewAuthenticator instance;
    
    private final AuthenticationConfiguration authConfig;
    private final AndroidAccountManagement accountMgmt;
    /**
     * Static, so authenticated listeners are shared by all instances.
     */
    private static EventListenerSupportBase<AuthenticatedEventListener, AuthenticatedEventObject> authenticatedSupport;
    private final Object credsSyncLock = new Object();
    
    private Object authenticatedLock = new Object();
    private NewUserCredentials currentCreds = null;
    private CredentialsState credsState = CredentialsState.Unknown;
    private AuthenticationOperationException lastFailure = null;
    private final InvalidCredentialsHandlerSupport invalidCredsListener = new InvalidCredentialsHandlerSupport();
    private final CredentialsStateChangedListenerSupport credentialsStateChangedListeners 
            = new CredentialsStateChangedListenerSupport();
    
    /**
     * Null until createInstance or setTestInstance runs; the field is static, so the last call
     * wins.
     */
    public static NewAuthenticator getInstance() { return instance; }
        
    static 
    {
        authenticatedSupport = new EventListenerSupportBase<AuthenticatedEventListener, AuthenticatedEventObject>() {
            @Override
            public void fireEvent(final AuthenticatedEventListener listener, final AuthenticatedEventObject eventObject) {
                listener.onAuthenticated(eventObject);
            }
        };
    }

    /**
     * Whether the last session failure, which invalidated the credentials, can be retried
     */
    private boolean lastSessionFailureIsRetryable;
    
    public static void createInstance(AuthenticationConfiguration authenticationConfiguration)
    {
        instance = new NewAuthenticator(authenticationConfiguration);
    }
    
    public void setCurrentCredentials(NewUserCredentials currentCreds)
    {
        setCurrentCredentials(currentCreds, true);
    }
    
    private void setCredentialsState(CredentialsState state)
    {
        setCredentialsState(state, null);
    }
    
    private void setCredentialsState(CredentialsState credsState, AuthenticationOperationException lastFailure)
    {
        // Null credentials in the Valid state are logged rather than thrown; the exception exists
        // only to put a stack trace into the log.
        if (currentCreds == null && credsState == CredentialsState.Valid)
        {
            //Don't throw, just log with a stack trace
            EventLog.addLogEntry(TAG, LogSeverity.Error, "Current credentials are null but we're going into the valid state, stack trace to follow");
            try
            {
                throw new IllegalStateException();
            }
            catch (IllegalStateException ex)
            {
                EventLog.logException(ex);
            }
        }

        // This runs before the same-state check, so the failure detail is updated even when no
        // event fires. A failure is kept only for non-Valid states; entering Valid or passing no
        // failure clears it.
        if (lastFailure != null && credsState != CredentialsState.Valid)
        {
            //Keep any failure details from the site of detection
            this.lastFailure = lastFailure;
        }
        else
        {
            this.lastFailure = null;
        }
        
        // Same-state calls return here, with no listener event and no notification change.
        if (this.credsState == credsState)
        {
            EventLog.addLogEntry(TAG, LogSeverity.Information, "Not firing creds state listener because same state as before");
            return;
        }
        
        EventLog.addLogEntry(TAG, LogSeverity.Information, "Credential state change: " + this.credsState + " -> " 
                + credsState);
        this.credsState = credsState;

        // Entering Valid removes any session-expiry notification; leaving Valid does not post one.
        if (credsState == CredentialsState.Valid)
        {
            clearSessionExpiryNotification();
        }
        //Fire after setting the state variable
        credentialsStateChangedListeners.fireEventAsync(new DataEventObject<>(
                this, this.credsState));
    }
    
    /**
     * Set the current credentials and persist their username as the last user
     * @param value Credentials to store
     * @param valOfPwd True if the password of the supplied credentials has been validated as correct, false to indicate
     * an unverified password
     */
    public void setCurrentCredentials(NewUserCredentials value, boolean valOfPwd)
    {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Setting current credentials to " + (value == null ? "null" : "non-null") + " with validated status " 
                + valOfPwd);      
        
        synchronized (credsSyncLock)
        {
            // A user switch is detected by comparing names null-safely, so two null names count as
            // the same user. The old user's tasks are wiped synchronously here, before
            // currentCreds changes, so the wipe cannot run after the new user's data has been
            // stored.
            if (currentCreds != null && !NullSafeComparison.isEqual(currentCreds.getUserName(), value == null ? null : value.getUserName()))
            {
                /*
                 * User has changed since prev creds: wipe tasks (before assigning to currentCreds)
                 * (IF non-null: it can be null if failure during app start)
                 * NB has to be synchronous so we don't get the effects of this happening after token save below to new user
                 */
                if (currentCreds.getUserName() != null)
                {
                    Context cntxtForTaskWipe = ApplicationBase.getGlobalContext();
                    TaskQueueServiceCommunicator tqs = new TaskQueueServiceCommunicator(cntxtForTaskWipe);
                    tqs.wipeTasksFromOldServiceOrUser();
                }
                // Dropping to Local before the new credentials are stored makes listeners see a
                // transition on a user switch even when the new user's final state equals the old
                // one. For example, Valid -> Local -> Valid fires two events.
                setCredentialsState(CredentialsState.Local);
            }
            currentCreds = value;
            
            ConfigSettings.getInstance().setValueString("LastUserName", value == null ? null : value.getUserName());

            EventLog.setCurrentUser(value != null ? value.getQualifiedUserName().toString() : null);

            // A stored last auth result wins unless it is Unknown; otherwise the validation flag
            // decides. A null value gives Invalid. A last result of Valid gives Valid even with
            // valOfPwd false. Unknown with valOfPwd false gives Local.
            setCredentialsState(value == null ? CredentialsState.Invalid : 
                value.getLastAuthResult() != null && value.getLastAuthResult() != CredentialsState.Unknown ? 
                        value.getLastAuthResult() : valOfPwd ? CredentialsState.Valid : CredentialsState.Local);
            
            // The task list is refreshed on every call, including with null credentials, while the
            // lock is held.
            Context cntxtForTaskRefresh = ApplicationBase.getGlobalContext();
            TaskQueueServiceCommunicator tqs = new TaskQueueServiceCommunicator(cntxtForTaskRefresh);
            tqs.refreshTaskList();
        }
    }

    /**
     * Construct with specified configuration
     * @param authenticationConfiguration Configuration of authentication
     */
    public NewAuthenticator(AuthenticationConfiguration authenticationConfiguration) 
    {
        authConfig = authenticationConfiguration;
        accountMgmt = new AndroidAccountManagement(authConfig);

        // From here on, every config setting change reaches onConfigSettingChanged.
        ConfigSettings.getInstance().registerConfigSettingsChangedListener(this);
    }
    
    @SuppressWarnings("deprecation")
    private void invalidateCredentials(final boolean removeAccount, final boolean serviceFailureIsRetryable, 
            final boolean restoreSessionExpiryNotification)
    {
        // Recorded before the lock is taken, so isLastSessionFailureRetryable reflects this call
        // even when the credentials were already null.
        this.lastSessionFailureIsRetryable = serviceFailureIsRetryable;
        synchronized (credsSyncLock)
        {
            if (this.currentCreds != null)
            {
                if (removeAccount)
                {
                    //Don't simply use currentCreds.getUserName() - it may not exist
                    String username = getLastUser();
                    if (username != null)
                    {
                        Account acc = accountMgmt.getExistingAccount(username);
                        // Removal runs asynchronously and its outcome is ignored; LastUserName is
                        // cleared whatever the result.
                        if(acc != null)
                        {
                            // Removal (and forgetting the password)
                            accountMgmt.removeAccount(
                                    new AccountWrapper(acc),
                                            new AccountManagerCallback<Boolean>()
                                            {
                                                @Override
                                                public void run(AccountManagerFuture<Boolean> future)
                                                {
                                                }
                                            });
                        }
                    }
                    
                    // Only full removal forgets the last user. A plain logout keeps LastUserName
                    // so reviveCredentialsFromStorage can find the account again.
                    ConfigSettings.getInstance().setValueString("LastUserName", null);
                }
                else
                {
                    /*
                     * Just logging out
                     * invalidate tokens to stop refresh being used
                     */
                    EventLog.addLogEntry(LogSeverity.Trace, "Invalidating creds");
                    AccountManager mgr = AccountManager.get(ApplicationBase.getGlobalContext());
                    // Invalidating the cached pass token stops it being handed out again, while
                    // the account and its password remain.
                    mgr.invalidateAuthToken(getAuthenticationConfig().getAuthTokenType(), this.currentCreds.getPassToken());
                }
                
                //No current user any more
                EventLog.setCurrentUser(null);
                this.currentCreds = null;
            }
            //Set state after null-ing the user, so we aren't mid transition
            setCredentialsState(CredentialsState.Local);
            //Reset auth status - reset status to no error
            RemoteConnectionState.getInstance().resetConnectionStateAfterLogOut();
            
            // Only the expired-token path asks for the notification; the logout and clear paths
            // pass false.
            if (restoreSessionExpiryNotification && 
                    getAuthenticationConfig().getNotificationFactory() != null)
            {
                //Restore the session expiry notification
                restoreSessionExpiryNotification();
            }
        }
    }

    /**
     * Each config change is handled on its own thread, so two changes can be processed
     * concurrently and in any order.
     */
    private void onConfigSettingChangedNewThread(ConfigSettingChangedEventObject event) 
    {
        String settingName = event.getSettingName();
        
        if (settingName.equals("LastUserName"))
        {
            if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent()
                || !isValidUserConfigPresent())
            {
                //Not set up so think about resetting to input mode: we may not have reset fully elsewhere
                synchronized (credsSyncLock)
                {
                    setCredentialsState(CredentialsState.Missing);
                }
            }
            else
            {
                // Revival is skipped when a user is already held, so a LastUserName write that
                // follows assignment in setCurrentCredentials does not revive a second time.
                synchronized (credsSyncLock)
                {
                    if (currentCreds == null) //We seem to have a user - pick them up
                    {
                        reviveCredentialsFromStorage();
                    }
                }
            }
        }
        else if (settingName.equals("LastDiscoveryService"))
        {
            if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent()
                || !isValidUserConfigPresent())
            {
                //Not set up so think about back to input mode
                synchronized (credsSyncLock)
                {
                    setCredentialsState(CredentialsState.Missing);
                }
            }
            else
            {
                //Wipe user - they may have been created for old service - then reestablish new credentials 
                //using that service
                synchronized (credsSyncLock)
                {
                    // Passing false for removeAccount keeps the account and LastUserName that the
                    // revival below depends on. It also records the session failure as not
                    // retryable.
                    if (currentCreds != null)
                    {
                        //Invalidate creds without wipe (logout) so we don't lose local work
                        //Invalidate the token to prevent refresh
                        invalidateCredentials(false, false, false);
                    }
                    // Set even when no credentials were present, so the state leaves Missing or
                    // Invalid before revival.
                    setCredentialsState(CredentialsState.Local);
                    
                    //Clear the in-memory credentials so they are revived against the new service
                    currentCreds = null;
                }
                // Revival runs outside the lock and reads LastUserName and the stored password
                // afresh.
                reviveCredentialsFromStorage();
            }
        }
    }

    /**
     * For use by tests only - inject an instance
     * @param value Instance to use
     */
    public static void setTestInstance(NewAuthenticator value)
    {
        instance = value;
    }

    /**
     * Clear current creds, both in-memory and in persistent storage, so no user remains present
     * and no password saved for user
     */
    public void clearCurrentCredentials()
    {
        invalidateCredentials(true, false, false);
    }
    
    /**
     * Clear the password for the specified user, but leave account to persist if applicable
     * @param username User whose password is cleared
     */
    public void clearPasswordForUser(String username)
    {
        //Don't simply use currentCreds.getUserName() - it may not exist
        Account acc = accountMgmt.getExistingAccount(username);
        // Throws rather than returning when the user has no account on the device.
        if(acc == null)
            throw new IllegalStateException("No user to update");
        
        this.accountMgmt.clearPasswordForUser(acc);
    }

    /**
     * Clear the session expiry notification
     */
    public void clearSessionExpiryNotification()
    {
        UserNotificationPublisher.unpublish(NOTIFICATION_ID_SESSION_EXPIRY);
    }
    
    /**
     * Publish a password expiry notification if the notification factory supplies one
     */
    public void considerPasswordExpiryNotification()
    {
        AuthenticationNotificationFactory notFactory = getAuthenticationConfig().getNotificationFactory();
        if (notFactory != null)
        {
            UserNotification passwordExpiryNot = notFactory.getNotificationForFuturePasswordExpiry();
            if (passwordExpiryNot != null)
            {
                UserNotificationPublisher.publish(NOTIFICATION_ID_PASSWORD_EXPIRY, passwordExpiryNot);
            }
        }
    }

    public AndroidAccountManagement getAccountManagementUtils()
    {
        return accountMgmt;
    }
    
    public AuthenticationConfiguration getAuthenticationConfig()
    {
        return authConfig;
    }

    public CredentialsState getCredentialsState()
    {
        return credsState;
    }
    
    public NewUserCredentials getCurrentCredentials()
    {
        return currentCreds;
    }

    public AuthenticationOperationException getLastFailure()
    {
        return lastFailure;
    }
    
    /**
     * Access LastUserName setting: works out which user was last used, e.g. if currentCreds are null
     * @return The last username, or null if not set
     */
    public String getLastUser()
    {
        return ConfigSettings.getInstance().getValueString("LastUserName");
    }
    
    /**
     * Get the pass token of the account with the specified username
     * @param username User to look up
     * @return Pass token for the specified username, or null if there is none
     * @throws IOException 
     * @throws OperationCanceledException if the request was cancelled for any reason, including the user canceling a credential request  
     */
    public String getPassTokenByUserName(String username) throws OperationCanceledException, IOException
    {
        String passToken = null;
        // The first account whose name matches exactly decides the result, and an
        // AuthenticatorException ends the search with null. blockingGetAuthToken blocks, so this
        // must not be called on the main thread. With notifyAuthFailure true, the system may post
        // a notification if the user must re-enter credentials.
        for (AccountWrapper acc : accountMgmt.getAllAccounts()) 
        {
            String uName = acc.getUsername();
            if(uName.equals(username))
            {
                AccountManager mgr = AccountManager.get(ApplicationBase.getGlobalContext());
                try 
                {
                    EventLog.addLogEntry(TAG, LogSeverity.Trace, 
                            "Call to blockingGetAuthToken (B)");
                    passToken = mgr.blockingGetAuthToken(
                            acc.getWrappedAccount(),
                                    getAuthenticationConfig().getAuthTokenType(), true);
                    EventLog.addLogEntry(TAG, LogSeverity.Trace, 
                            "Completed call to blockingGetAuthToken (B)");
                    break;
                } catch (final AuthenticatorException e) 
                {
                    e.printStackTrace();
                    break;
                }
            }
        }
        
        return passToken;
    }
    
    /**
     * Get saved password for username passed
     * @param username User to check for saved password on
     * @return The password that AccountManager holds for the specified username, or null if not present
     */
    public String getSavedPassword(String username)
    {
        // An empty stored password is reported as null, so callers need only a null check.
        String password = accountMgmt.getPasswordForUsername(username);
        if(StringUtility.isNullOrEmpty(password))
        {
            return null;
        }
        
        return password;
    }
    
    /**
     * Whether the last user still has an account on the device
     */
    public boolean hasLocalUserToValidate()
    {
        String thisUserName = getLastUser();
        if(!StringUtility.isNullOrEmpty(thisUserName))
        {
            return accountMgmt.getExistingAccount(thisUserName) != null;
        }

        return false;
    }
    
    /**
     * Whether tasks may run without an authenticated user
     * @return As for summary
     */
    public boolean isAnonymousTaskAllowed()
    {
        return authConfig.isAnonymousTasksAllowed();
    }
    
    public boolean isAuthenticationInProgress()
    {
        return LoginFunctions.isAttemptInProgress();
    }
    
    /**
     * Whether the last user has an account on the device but no saved password
     */
    public boolean isCurrentUserWithoutPassword()
    {
        // False when there is no last user or no account; only an account with a null or empty
        // password gives true.
        boolean blankPassword = false;
        String thisUserName = getLastUser();
        if(!StringUtility.isNullOrEmpty(thisUserName))
        {
            if(accountMgmt.getExistingAccount(thisUserName) != null)
            {
                if(StringUtility.isNullOrEmpty(accountMgmt.getPasswordForUsername(thisUserName)))
                {
                    blankPassword = true;
                }
            }
        }
        
        return blankPassword;
    }
    
    /**
     * Whether the failure that last invalidated the session was retryable
     * @return If true, authentication can be retried easily due to recoverable failure
     */
    public boolean isLastSessionFailureRetryable()
    {
        return this.lastSessionFailureIsRetryable;
    }
    
    public boolean isLoggedIn()
    {
        // Read under the lock, unlike getCurrentCredentials and getCredentialsState.
        synchronized (credsSyncLock)
        {
            return currentCreds != null;
        }
    }
    
    public boolean isValidUserConfigPresent()
    {
        // Only the account's existence is checked, not whether its password works.
        String thisUserName = getLastUser();
        if (StringUtility.isNullOrEmpty(thisUserName))
        {
            return false;
        }
        
        //Don't require the user to be legit - just to exist - that's down to authentication to find out
        return accountMgmt.getExistingAccount(thisUserName) != null;
    }

    /**
     * Handling moves off the notifying thread because the handler may take credsSyncLock and query
     * accounts.
     */
    @Override
    public void onConfigSettingChanged(final ConfigSettingChangedEventObject event)
    {
        //Process the change on its own thread
        new Thread()
        {
            @Override
            public void run()
            {
                onConfigSettingChangedNewThread(event);
            }
        }.start();
    }
    
    public void registerAuthenticatedListener(AuthenticatedEventListener listener) 
    {
        synchronized(authenticatedLock)
        {
            authenticatedSupport.registerListener(listener);
        }
    }
    
    /**
     * Register for changes of the credentials state
     * @param listener Reference to listener to add 
     */
    public void registerCredentialsStateChangedListener(CredentialsStateChangedListener listener)
    {
        credentialsStateChangedListeners.registerListener(listener);
    }
    
    /**
     * Provide notification of creds validation failure for current session, so that suitable handling can occur at
     * the API or application level. 
     * @param listener Reference to listener to add
     */
    public void registerInvalidCredentialsListener(InvalidCredentialsListener listener)
    {
        invalidCredsListener.registerListener(listener);
    }
    
    public void registerLoginAttemptListener(LoginAttemptListener listener)
    {
        LoginFunctions.registerLoginAttemptListener(listener);
    }

    public void restoreSessionExpiryNotification()
    {
        AuthenticationNotificationFactory notFactory = getAuthenticationConfig().getNotificationFactory();
        if (notFactory != null)
        {
            UserNotification nonRetryableNot = notFactory.getNotificationForSessionExpiry();
            if (nonRetryableNot != null)
            {
                //May need to notify of non-retryable failure
                UserNotificationPublisher.publish(NOTIFICATION_ID_SESSION_EXPIRY, nonRetryableNot);
            }
        }
    }
       
    /**
     * To retry authentication if tokens need to be refreshed when the application is live
     * @param ctx Context - globalContext also OK
     * @return True if authentication attempted successfully with auth result apparently positive, false otherwise
     */
    public boolean retryAuthentication(final Context ctx)
    {
        // The lock is held for the whole login run, so credential changes from other threads wait
        // until it finishes.
        synchronized (credsSyncLock)
        {
            if (currentCreds == null)
            {
                //Can't refresh if we have no user set
                return false;
            }

            //Get password from the account
            String password = accountMgmt.getPasswordForUsername(currentCreds.getUserName());
            if (password == null)
            {
                //Can't refresh if we have no password to refresh with
                return false;
            }

            final class ReturnResult //So we can set it inside the callback
            {
                boolean result = false;
            }

            final ReturnResult returnResult = new ReturnResult();

            // The name is captured before the task runs because the callbacks below can replace
            // currentCreds through setCurrentCredentials.
            final String UNStoredForLog = currentCreds.getUserName();

            UserLoginTask authTask = new UserLoginTask(ctx, currentCreds.getUserName(), password, null, null)
            {
                @Override
                public void onCancelled()
                {
                    returnResult.result = false;
                }

                @Override
                public void onPostExecute(final UserLoginResult result)
                {
                    // Only a success with no client validation result returns true. A success that
                    // carries a validation result still returns false, but the credentials are
                    // still replaced below.
                    boolean authSuccess = result != null && result.isSuccess();
                    //Avoid NPE if advanced validation didn't actually check (e.g. a user without jurisdiction to call)
                    returnResult.result = authSuccess && result.getClientValidationResult() == null;

                    if (result.isSuccess())
                    {
                        // The attempt flag stays set until a readiness callback or the exception
                        // path below clears it.
                        LoginFunctions.setAttemptInProgress(true);
                        try
                        {
                            NewUserCredentials.createCredentialsFromLogin(
                                    result, new NewUserCredentials.CredentialReadinessListener()
                            {
                                @Override
                                public void onCredentialsReady(NewUserCredentials credentialsWithSwitches)
                                {
                                    setCurrentCredentials(credentialsWithSwitches, true);
                                    LoginFunctions.setAttemptInProgress(false);
                                }

                                @Override
                                public void onCredentialsLoadFailure(NewUserCredentials credentialsWithoutSwitches)
                                {
                                    setCurrentCredentials(credentialsWithoutSwitches, false);
                                    LoginFunctions.setAttemptInProgress(false);
                                }
                            });
                        }
                        catch (AuthenticationOperationException aoe)
                        {
                            LoginFunctions.setAttemptInProgress(false);
                            // Re-entering with a failure result sends the exception through the
                            // failure branch and overwrites returnResult, so the method reports
                            // false.
                            onPostExecute(new UserLoginResult(aoe));
                            return;
                        }
                    }
                    else
                    {
                        if (result.isNonRetryableCredentialFailure())
                        {
                            // A non-retryable failure clears the stored password, so later calls
                            // to retryAuthentication return false early until a new password is
                            // stored.
                            getInstance().clearPasswordForUser(UNStoredForLog);

                            //Restore the session expiry notification
                            getInstance().restoreSessionExpiryNotification();
                        }
                        if (result.isClientValidationFailure())
                        {
                            //Set specific server validation failure
                            RemoteConnectionState.getInstance().setOfflineDueToClientManagement(result.getClientValidationResult());
                        }
                    }
                }
            };

            //Run synchronously on the current thread
            authTask.run();

            // Relies on run() having invoked the callbacks before returning; otherwise the result
            // is still the initial false.
            return returnResult.result;
        }
    }
    
    /**
     * Revive the credentials of the last user from the password stored in their account, if the service
     * configuration is present
     */
    public void reviveCredentialsFromStorage()
    {
        //Service location / set-up must be present before we enable password retrieval
        if (!DiscoveryServiceConfiguration.isValidDiscoveryServiceConfigPresent())
        {
            return;
        }
        
        //Is there an account we can get a password for?
        String userName = ConfigSettings.getInstance().getValueString("LastUserName");
        
        if (StringUtility.isNullOrEmpty(userName))
        {
            return;
        }
        
        String thePass;
        try
        {
            // Password lookup may throw SecurityException. That is logged at Trace and treated
            // like having no password.
            thePass = accountMgmt.getPasswordForUsername(userName);
            if(StringUtility.isNullOrEmpty(thePass))
            {
                 //No valuable credentials to revive - leave in awaiting password state
                 return;
            }
        }
        catch(SecurityException ex)
        {
            EventLog.logException(LogSeverity.Trace, ex, "Unable to retrieve account password");
            return;
        }

        // Callbacks go through getInstance(), so they act on whichever instance is current when
        // they fire.
        NewUserCredentials.CredentialReadinessListener lsnr = new NewUserCredentials.CredentialReadinessListener()
        {
            @Override
            public void onCredentialsReady(NewUserCredentials credentialsWithSwitches)
            {
                NewAuthenticator.getInstance().setCurrentCredentials(credentialsWithSwitches, true);
                LoginFunctions.setAttemptInProgress(false);
            }
            
            @Override
            public void onCredentialsLoadFailure(NewUserCredentials credentialsWithoutSwitches)
            {
                NewAuthenticator.getInstance().setCurrentCredentials(credentialsWithoutSwitches, false);
                LoginFunctions.setAttemptInProgress(false);
            }
        };

        // The flag is set before creation; the readiness callbacks or the catch below clear it.
        LoginFunctions.setAttemptInProgress(true);
        
        try
        {
            NewUserCredentials creds = NewUserCredentials.createCredentialsFromStoredUsername(userName, thePass, lsnr); 
            if (creds != null)
            {
                 // Credentials returned straight away are stored as unverified, so the state is
                 // Local unless they carry a last auth result. A readiness callback may store them
                 // again later.
                 setCurrentCredentials(creds, false);
            }
            else
            {
                EventLog.addLogEntry(TAG, LogSeverity.Warning, "Couldn't retrieve prior credentials of account " + userName);
            }
            
        }

        catch (Exception credRetrievalFailure)
        {
            LoginFunctions.setAttemptInProgress(false);
            credRetrievalFailure.printStackTrace();
        }

    }
    
    /**
     * Last failed auth from login process - for polling display
     * @param ure Exception instance from failure point
     */
    public void storeLastFailure(AuthenticationOperationException ure)
    {
        // Sets the failure without touching the state; the next setCredentialsState call replaces
        // or clears it.
        this.lastFailure = ure;
    }
    
    public void tokenHasExpired(final boolean retry)
    {
        // The work runs on a new thread because retryAuthentication blocks on a login while
        // holding credsSyncLock.
        EventLog.addLogEntry(LogSeverity.Trace, "Token has expired: retryable? " + retry);
        //Attempt silent re-auth first if retryable
        Thread authThread = new Thread()
        {
            @Override
            public void run()
            {
                // When retry is false no login is tried, and the credentials are always
                // invalidated with the expiry notification restored.
                boolean refreshed = false;
                if(retry)
                {
                    EventLog.addLogEntry(LogSeverity.Trace, 
                            "Attempting to re-auth");
                    refreshed = retryAuthentication(ApplicationBase.getGlobalContext());
                    EventLog.addLogEntry(LogSeverity.Trace, 
                            "Re-auth completed with result of " + refreshed);
                }
                
                //Ditch the token if refresh failed
                if(!refreshed){ invalidateCredentials(false, retry, true); }
            }
        };
        authThread.start();
    }
    
    public void unregisterAuthenticatedListener(AuthenticatedEventListener listener) 
    {
        synchronized(authenticatedLock)
        {
            authenticatedSupport.unregisterListener(listener);
        }
    }

    
    public void unregisterCredentialsStateChangedListener(CredentialsStateChangedListener listener)
    {
        credentialsStateChangedListeners.unregisterListener(listener);
    }
    
    public void unregisterInvalidCredentialsListener(InvalidCredentialsListener listener)
    {
        invalidCredsListener.unregisterListener(listener);
    }
    
    public void unregisterLoginAttemptListener(LoginAttemptListener listener)
    {
        LoginFunctions.unregisterLoginAttemptListener(listener);
    }
    
    /**
     * Update the password for the specified user, whose account must already exist
     * @param username User to operate on
     * @param password Password for the specified user
     * @param withPwd Not used
     */
    public void updatePasswordForUser(String username, String password, boolean withPwd)
    {
        //Don't simply use currentCreds.getUserName() - it may not exist 
        Account acc = accountMgmt.getExistingAccount(username);
        if(acc == null)
            throw new IllegalStateException("No user to update");
        
        this.accountMgmt.updatePasswordForAccount(username, password);

        // Revival happens only when no user is held and the name matches LastUserName exactly; for
        // any other user only the stored password changes.
        if (getCurrentCredentials() == null)
        {
            String lastUsedUn = ConfigSettings.getInstance().getValueString("LastUserName");
            if (lastUsedUn != null && lastUsedUn.equals(username))
            {
                reviveCredentialsFromStorage();
            }
        }
    }

    /**
     * Holds credsSyncLock so a refresh does not interleave with other credential changes. The
     * account's stored password is sent to the refresh and replaced by the result's password only
     * on success.
     */
    public UserLoginResult updateRefreshToken(Context context, Account account) {
        synchronized (credsSyncLock) {
            try {

                AccountManager mgr = AccountManager.get(context);

                UserLoginResult loginResult = TokenServiceUtils.performTokenRefresh(context, mgr.getPassword(account));

                if (loginResult != null && loginResult.isSuccess()) {
                    mgr.setPassword(account, loginResult.getPassword());
                }

                return loginResult;
            } catch (Exception ex) {
                // Any failure comes back as a failed result instead of an exception.
                return new UserLoginResult(ex);
            }
        }
    }


}
