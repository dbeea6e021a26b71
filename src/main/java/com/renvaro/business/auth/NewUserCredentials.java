package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.CredentialsState;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.LocationTrackerService;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.UserPermissions;
import com.renvaro.business.UserPermissionsChangedHandlerSupport;
import com.renvaro.business.UserPermissionsChangedListener;
import com.renvaro.business.UserPropertiesChangedHandlerSupport;
import com.renvaro.business.UserPropertiesChangedListener;
import com.renvaro.business.UserPropertyCollection;
import com.renvaro.business.auth.actions.GetEncryptionAction;
import com.renvaro.business.auth.actions.GetPasswordExpiryDateAction;
import com.renvaro.business.auth.actions.GetPermissionsAction;
import com.renvaro.business.auth.actions.GetPropertiesAction;
import com.renvaro.business.auth.actions.IdentityServiceActionCaller;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.ByteArrayStringConverter;
import com.renvaro.common.DataEventObject;
import com.renvaro.common.QualifiedUserName;
import com.renvaro.common.StringUtility;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.NameValuePair;
import com.renvaro.services.identity.Permission;
import com.renvaro.services.identity.User;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores the cached credentials and manages the getting and setting of stored credentials
 */
public class NewUserCredentials {
    /**
     * Interface for an object that wants to be notified when the NewUserCredentials is
     * ready for use
     */
    public interface CredentialReadinessListener {
        /**
         * Called when the credentials have successfully loaded
         * @param creds The credentials object that has become available
         */
        void onCredentialsReady(NewUserCredentials creds);

        /**
         * Called when credential loading has failed
         * @param creds The credentials object that has failed to load
         */
        void onCredentialsLoadFailure(NewUserCredentials creds);
    }

    private static final String TAG = NewUserCredentials.class.getSimpleName();

    private final static String HASH_ALGORITHM_FOR_COMPATIBILITY_WITH_ACCOUNTS_CREATED_ON_OLDER_VERSIONS = "SHA-1";
    public final static String HASH_ALGORITHM_FOR_NEWLY_CREATED_ACCOUNTS = "SHA-256";

    private CredentialReadinessListener readyListener = null;

    private byte[] encryptedDataKey;

    private volatile byte[] dataKey;

    private byte[] passwordDerivedKey;

    private volatile String displayName;
    private volatile QualifiedUserName qualifiedUsername;

    private volatile CredentialsState lastAuthState = CredentialsState.Unknown;
    private volatile AuthenticationOperationException lastFailure = null;

    private volatile DateTime passwordExpiryTime = null;

    private volatile List<Permission> userPermissions = new ArrayList<>();
    private volatile UserPropertyCollection userProperties = new UserPropertyCollection();

    private AccountManager accMgr;
    private Account account;

    private IdentityServiceActionCaller serviceCaller;

    private static UserPermissionsChangedHandlerSupport userPermissionsChangedListeners = new UserPermissionsChangedHandlerSupport();
    private static UserPropertiesChangedHandlerSupport userPropertiesChangedListeners = new UserPropertiesChangedHandlerSupport();

    /*
     * Constructor from account
     *   account      The Android account to use
     */
    private NewUserCredentials(Account account, boolean isNewUser, String password, CredentialReadinessListener readyListener) {
        this.readyListener = readyListener;
        this.accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
        this.serviceCaller = new IdentityServiceActionCaller();

        this.account = account;

        try {
            // Set the user's password. We need to do this early on so that if anything goes wrong with the subsequent logic
            // we will still have the password stored rather than it getting lost.
            updatePassword(password);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // If this is a new user, we populate username & data from the server
        if (isNewUser) {
            try {
                qualifiedUsername = new QualifiedUserName(this.accMgr.getUserData(account, "qualifiedUserName"));
                displayName = this.accMgr.getUserData(account, "displayName");
                getDataFromServer();
                persistDataToManager();
                lastAuthState = CredentialsState.Valid;
                lastFailure = null;
                fireReadyListener(true);
            } catch (AuthenticationOperationException ex) {
                // Fall back to the locally stored credentials and report the failure
                lastAuthState = CredentialsState.Local;
                lastFailure = ex;
                fireReadyListener(false);
            }
        }
        // If this is not a new user, read the user data from the manager then try update from the server on a background
        // thread
        else {
            getDataFromManager();
            new Thread() {
                @Override
                public void run() {
                    try {
                        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Starting new thread to validate/update cached user data");
                        getDataFromServer();
                        persistDataToManager();
                        lastAuthState = CredentialsState.Valid;
                        lastFailure = null;
                        fireReadyListener(true);
                    } catch (AuthenticationOperationException ex) {
                        lastAuthState = CredentialsState.Local;
                        lastFailure = ex;
                        fireReadyListener(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Throwable inner = ex.getCause();
                        if (inner != null && inner instanceof ServiceFaultException && ((ServiceFaultException)inner).getFault().getErrorCode() == 54004) {
                            // The service rejected the credentials, so they are marked invalid
                            lastAuthState = CredentialsState.Invalid;
                            fireReadyListener(false);
                        } else {
                            // Any other failure leaves the locally stored credentials usable
                            lastAuthState = CredentialsState.Local;
                            fireReadyListener(false);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Gets cached credentials for the current user after successful login attempt
     * @param account The account to fetch credentials from
     * @param password The user's password
     * @param readyListener Listener interface that will be notified of when readiness has happened (or has failed)
     * @return The credentials object
     */
    public static NewUserCredentials createCredentialsFromExistingAccount(Account account, String password, CredentialReadinessListener readyListener) {
        return new NewUserCredentials(account, false, password, readyListener);
    }

    /**
     * Gets credentials for a user who has just successfully logged in, this creates the account
     * @param result The result of a user log in attempt
     * @param readyListener Listener interface that will be notified of when readiness has happened (or has failed)
     * @return The credentials object
     */
    public static NewUserCredentials createCredentialsFromLogin(UserLoginResult result, CredentialReadinessListener readyListener) throws AuthenticationOperationException {
        AccountManager accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
        AndroidAccountManagement accMan = NewAuthenticator.getInstance().getAccountManagementUtils();

        Account account = accMan.getExistingAccount(result.getUserName());
        if (account != null) {
            return createCredentialsFromExistingAccount(account, result.getPassword(), readyListener);
        }

        account = accMan.createNewAccount(result.getPassToken(), result.getUserName(), result.getPassword(), result.getIdToken());

        // Set additional data fields on the account
        accMgr.setUserData(account, "qualifiedUserName", result.getUserName().toString());
        accMgr.setUserData(account, "displayName", result.getDisplayName());

        // A new account is always created using the current hash algorithm. When we first create an account, we need to store
        // the hash algorithm, so that we know which one to use in the future.
        accMgr.setUserData(account, "com.renvaro.UserCredentials.hashAlgorithm", HASH_ALGORITHM_FOR_NEWLY_CREATED_ACCOUNTS);

        return new NewUserCredentials(account, true, result.getPassword(), readyListener);
    }

    /**
     * Gets cached credentials for current user if an account exists for the given user name
     * @param username User name to retrieve credentials for
     * @param password The user's password, if the credentials don't already know it
     * @param readyListener Listener interface that will be notified of when readiness has happened (or has failed)
     * @return The credentials object, or null if an existing account could not be found
     */
    public static NewUserCredentials createCredentialsFromStoredUsername(String username, String password, CredentialReadinessListener readyListener) {
        AndroidAccountManagement accMan = NewAuthenticator.getInstance().getAccountManagementUtils();
        Account account = accMan.getExistingAccount(username);
        if(account == null) return null;
        return createCredentialsFromExistingAccount(account, password, readyListener);
    }

    private Permission createPermission(JSONObject node) throws JSONException {
        Permission permission = new Permission();
        permission.setAction(node.getString("action"));
        permission.setResource(node.getString("resource"));
        return permission;
    }

    private void decryptDataKey() throws GeneralSecurityException {
        // Get key from password if we haven't already
        if (passwordDerivedKey == null) {
            passwordDerivedKey = getKeyFromPassword();
            if (passwordDerivedKey == null)
                return;
        }
        if (encryptedDataKey != null) {
            Cipher cipher = EncryptionUtils.createCipher(passwordDerivedKey, Cipher.DECRYPT_MODE);
            dataKey = cipher.doFinal(encryptedDataKey);
        }
    }

    private void encryptDataKey() throws GeneralSecurityException {
        // Get key from password if we haven't already
        if (passwordDerivedKey == null) {
            passwordDerivedKey = getKeyFromPassword();
        }
        encryptedDataKey = EncryptionUtils.encryptKey(passwordDerivedKey, dataKey);
    }

    private void fireReadyListener(final boolean success) {
        final CredentialReadinessListener listener = readyListener;
        if(listener == null) return;
        new Thread() {
            @Override
            public void run() {
                if(success)
                    listener.onCredentialsReady(NewUserCredentials.this);
                else
                    listener.onCredentialsLoadFailure(NewUserCredentials.this);
            }
        }.start();
        readyListener = null;
    }

    private void fireUserPropertyListeners() {
        userPropertiesChangedListeners.fireEventAsync(new DataEventObject<>(new Object(), userProperties));
    }

    private void getDataFromManager() {
        qualifiedUsername = new QualifiedUserName(accMgr.getUserData(account, "qualifiedUserName"));
        displayName = accMgr.getUserData(account, "displayName");

        String encryptedDataKeyString = accMgr.getUserData(account, "com.renvaro.UserCredentials.encryptedDataKey");
        encryptedDataKey = StringUtility.isNullOrEmpty(encryptedDataKeyString) ? null : ByteArrayStringConverter.toByteArray(encryptedDataKeyString);

        try {
            decryptDataKey();
        } catch (GeneralSecurityException e) {
            EventLog.logException(TAG, LogSeverity.Error, e, "Error loading credentials");
            encryptedDataKey = null;
        }

        loadUserPermissionsFromAccountManager();
        loadUserPropertiesFromAccountManager();
    }

    private void getDataFromServer() throws AuthenticationOperationException {
        GetEncryptionAction action = new GetEncryptionAction(this);
        if (!serviceCaller.performActionWithRetryStrategy(action)) {
            throw AuthenticationOperationException.repackageAuthException("Failed to get encryption key", serviceCaller.getLastException());
        }

        GetPermissionsAction permissionsAction = new GetPermissionsAction(this);
        if (!serviceCaller.performActionWithRetryStrategy(permissionsAction)) {
            throw AuthenticationOperationException.repackageAuthException("Failed to get permissions", serviceCaller.getLastException());
        }

        GetPropertiesAction propertiesAction = new GetPropertiesAction(this);
        if (!serviceCaller.performActionWithRetryStrategy(propertiesAction)) {
            throw AuthenticationOperationException.repackageAuthException("Failed to get properties", serviceCaller.getLastException());
        }

        GetPasswordExpiryDateAction expiryAction = new GetPasswordExpiryDateAction(this);
        if (!serviceCaller.performActionWithRetryStrategy(expiryAction)) {
            throw AuthenticationOperationException.repackageAuthException("Failed to get expiry date", serviceCaller.getLastException());
        }

        NewAuthenticator.getInstance().considerPasswordExpiryNotification();
    }

    private String getHashAlgorithmForEncryption() {
        // Each account is associated with an algorithm so that when the algorithm changes, existing accounts
        // don't break.

        // If an account does not have a hash algorithm already stored, then it must have been created on an
        // old version of the app which used the hash algorithm "SHA-1" to get the key from the password.
        // It is important that this existing data can be decrypted, and old accounts don't have an associated
        // hash algorithm in the account manager, so we must assume that this is the hash algorithm used.

        if (!StringUtility.isNullOrEmpty(accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm"))){
            return accMgr.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
        } else {
            return HASH_ALGORITHM_FOR_COMPATIBILITY_WITH_ACCOUNTS_CREATED_ON_OLDER_VERSIONS;
        }
    }

    /*
         * Gets a new identity service client for current user
         */
    private IdentityServiceClient getIdentityService() throws AuthenticationOperationException {
        try {
            String passToken = getPassToken();
            if (passToken == null)
                throw new IllegalStateException("No auth token available");
            return new IdentityServiceClient(new URL(ServiceLocator.Instance.getServiceAddress("Identity")), ConfigSettings.KnownSettings.getKeepAliveHttps(), getUserName(), passToken);

        } catch (Exception ex) {
            throw new AuthenticationOperationException(ex, "Failed to obtain Identity Service client");
        }
    }

    private byte[] getKeyFromPassword() throws GeneralSecurityException {
        return EncryptionUtils.getKeyFromPassword(getHashAlgorithmForEncryption(), accMgr.getPassword(account));
    }

    private void loadUserPermissionsFromAccountManager() {
        String serializedData = accMgr.getUserData(account, "com.renvaro.UserCredentials.permissions");
        if (!StringUtility.isNullOrEmpty(serializedData)) {
            try {
                loadUserPermissionsFromJSON(serializedData);
            } catch (Exception ex) {
                EventLog.logException(TAG, ex);
                userPermissions.clear();
                accMgr.setUserData(account, "com.renvaro.UserCredentials.permissions", "");
            }
        }
    }

    private void loadUserPermissionsFromJSON(String json) throws JsonProcessingException, JSONException {

        JSONArray permsArray = ApplicationBase.getJSONMapper().readValue(json, JSONArray.class);
        for (int i = 0; i < permsArray.length(); i++) {
            JSONObject permNode = permsArray.getJSONObject(i);
            userPermissions.add(createPermission(permNode));
        }
    }

    private void loadUserPropertiesFromAccountManager() {
        String serializedData = accMgr.getUserData(account, "com.renvaro.UserCredentials.properties");
        if (!StringUtility.isNullOrEmpty(serializedData)) {
            try {
                loadUserPropertiesFromJSONString(serializedData);
            } catch (Exception ex) {
                EventLog.logException(TAG, ex);
                userProperties = new UserPropertyCollection();
                accMgr.setUserData(account, "com.renvaro.UserCredentials.properties", "");
            }
        }
        fireUserPropertyListeners();
    }

    private void loadUserPropertiesFromJSONString(String json) throws JsonProcessingException, JSONException {
        JSONArray propArray = ApplicationBase.getJSONMapper().readValue(json, JSONArray.class);
        userProperties = new UserPropertyCollection();
        userProperties.loadFromJSON(propArray);
        fireUserPropertyListeners();
    }

    private void persistDataToManager() throws AuthenticationOperationException {
        String encryptedDataKeyString = null;
        try {
            encryptedDataKeyString = EncryptionUtils.encryptKeyToString(getHashAlgorithmForEncryption(), accMgr.getPassword(account), dataKey);
        } catch (GeneralSecurityException ex) {
            throw new AuthenticationOperationException(ex, "Couldn't get encrypted key");
        }

        accMgr.setUserData(account, "qualifiedUserName", getQualifiedUserName().toString());
        accMgr.setUserData(account, "displayName", getDisplayName());
        accMgr.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", encryptedDataKeyString);

        try {
            saveUserPermissions();
            saveUserProperties();
        } catch (JSONException ex) {
            throw new AuthenticationOperationException(ex, "Couldn't persist JSON content");
        }
    }

    /**
     * Register an onUserPermissionsChangedListener. When a user's permissions have changed, the onUserPermissionsChanged method will be called.
     * @param listener The listener to register
     */
    public static void registerUserPermissionsChangedListener(UserPermissionsChangedListener listener) {
        userPermissionsChangedListeners.registerListener(listener);
    }

    /**
     * Register a onUserPropertiesChangedListener. When a user's properties have changed, the onUserPropertiesChanged method will be called.
     * @param listener The listener to register
     */
    public static void registerUserPropertiesChangedListener(UserPropertiesChangedListener listener) {
        userPropertiesChangedListeners.registerListener(listener);
    }

    private void saveCredentials() {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Saving user profile");
        try {
            encryptDataKey();
            saveUserProperties();
            saveUserPermissions();
        } catch (JSONException e) {
            EventLog.logException(TAG, e, "Unable to save user profile");
        } catch (GeneralSecurityException e) {
            EventLog.logException(TAG, e, "Unable to save user profile");
        }
    }

    private void saveUserPermissions() throws JSONException {
        JSONArray permArray = new JSONArray();

        for (Permission perm : userPermissions) {
            JSONObject permObj = new JSONObject();
            permObj.put("action", perm.getAction());
            permObj.put("resource", perm.getResource());
            permArray.put(permObj);
        }

        accMgr.setUserData(account, "com.renvaro.UserCredentials.permissions", permArray.toString());
    }

    private void saveUserProperties() {
        JSONArray propArray = userProperties.saveToJSON();
        accMgr.setUserData(account, "com.renvaro.UserCredentials.properties", propArray.toString());
    }

    /**
     * Remove a user permissions changed listener.
     * @param listener The listener to remove
     */
    public static void unregisterUserPermissionsChangedListener(UserPermissionsChangedListener listener) {
        userPermissionsChangedListeners.unregisterListener(listener);
    }

    /**
     * Gets the Android account object related to this credentials collection
     * @return The Account object
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Gets a Cipher in decryption mode, constructed from the user's encryption key
     * @return Cipher object in decryption mode
     * @throws EncryptionUnavailableException Thrown if the encryption key does not exist in the credentials object
     * @throws InvalidAlgorithmParameterException Thrown if the encryption key parameters are corrupt
     * @throws InvalidKeyException Thrown if the encryption key is corrupt
     * @throws NoSuchAlgorithmException Thrown if the platform does not have the required encryption algorithm available.
     * @throws NoSuchPaddingException Thrown if the platform does not support the required padding scheme
     */
    public Cipher getDataDecryptor() throws EncryptionUnavailableException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (dataKey == null)
            throw new EncryptionUnavailableException("Data decryption is not available");
        return EncryptionUtils.createCipher(dataKey, Cipher.DECRYPT_MODE);
    }

    /**
     * Gets a Cipher in encryption mode, using the user's encryption key
     * @return Cipher object in encryption mode
     * @throws EncryptionUnavailableException Thrown if the encryption key does not exist on the credentials object
     * @throws InvalidAlgorithmParameterException Thrown if the platform does not have the required parameters for the encryption algorithm
     * @throws InvalidKeyException Thrown if th encryption key is corrupt
     * @throws NoSuchAlgorithmException Thrown if the platform does not have the required encryption algorithm
     * @throws NoSuchPaddingException Thrown if the platform does not support the required padding scheme
     */
    public Cipher getDataEncryptor() throws EncryptionUnavailableException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (dataKey == null)
            throw new EncryptionUnavailableException("Data encryption is not available");
        return EncryptionUtils.createCipher(dataKey, Cipher.ENCRYPT_MODE);
    }

    /**
     * Get the user's display name
     * @return The user's display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Retrieves the user's encryption key from the service and saves it locally
     * @throws AuthenticationOperationException Thrown if the encryption key cannot be retrieved from the service
     */
    public void getEncryptionKeyFromServer() throws AuthenticationOperationException {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting encryption key");

        byte[] data = null;
        try {
            data = getIdentityService().getEncryptionKey();
        } catch (Exception e) {
            throw new AuthenticationOperationException(e);
        }

        // If the data matches the current value, don't do anything
        if (dataKey == null || !Arrays.equals(dataKey, data)) {
            dataKey = data;
            try {
                String encryptedDataKeyString = EncryptionUtils.encryptKeyToString(getHashAlgorithmForEncryption(), accMgr.getPassword(account), dataKey);
                accMgr.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", encryptedDataKeyString);
            } catch (Exception ex) {
                EventLog.logException(TAG, LogSeverity.Warning, ex, "Unable to save encryption key");
            }
            encryptedDataKey = null;
        }
    }

    public CredentialsState getLastAuthResult() {
        return lastAuthState;
    }

    public AuthenticationOperationException getLastFailure() {
        return lastFailure;
    }

    /**
     * Gets the user's passToken from the Android account storage
     * @return The user's passToken
     */
    public String getPassToken() {
        try {
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Call to blockingGetAuthToken");
            String authToken = accMgr.blockingGetAuthToken(account,
                    NewAuthenticator.getInstance().getAuthenticationConfig().getAuthTokenType(), true);
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Completed call to blockingGetAuthToken");
            return authToken;
        } catch (Exception ex) {
            EventLog.logException(TAG, LogSeverity.Error, ex, "Unable to obtain auth token");

            return null;
        }
    }

    /**
     * Gets the user's password expiry date that was last accessed. May not be up to date
     * @return Last known password expiry date
     */
    public DateTime getPasswordExpiryDate() {
        return passwordExpiryTime;
    }

    /**
     * Asks the service for the password expiry date and caches it
     * @throws AuthenticationOperationException Thrown if the credentials object cannot retrieve the expiry date from the service
     */
    public void getPasswordExpiryDateFromServer() throws AuthenticationOperationException {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user password expiry date");

        DateTime expiryDate = null;
        try {
            expiryDate = getIdentityService().getPasswordExpiryTime(getUserName());
        } catch (Exception e) {
            throw new AuthenticationOperationException(e);
        }

        passwordExpiryTime = expiryDate;
    }

    /**
     * Fetches updated permissions data from the service
     * @throws AuthenticationOperationException Thrown if the permissions data cannot be retrieved from the service
     */
    public void getPermissionsFromServer() throws AuthenticationOperationException {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user permissions");

        List<Permission> serviceResult = null;
        try {
            serviceResult = getIdentityService().getUserPermissions(getUserName());
        } catch (Exception e) {
            throw new AuthenticationOperationException(e);
        }

        if (serviceResult != null) {
            userPermissions = serviceResult;
            if (userPermissionsChangedListeners != null)
                userPermissionsChangedListeners.fireEventAsync(new DataEventObject<>(new Object(), serviceResult));
        }
    }

    /**
     * Gets the user's qualified username
     * @return The user's qualified username
     */
    public QualifiedUserName getQualifiedUserName() {
        return qualifiedUsername;
    }

    /**
     * Gets the user's user name from the Android account data
     * @return The user name
     */
    public String getUserName() {
        return account != null ? account.name : null;
    }

    /**
     * Gets the currently cached user properties
     * @return A collection of the currently known properties
     */
    public UserPropertyCollection getUserProperties() {
        return userProperties;
    }

    /**
     * Gets the user's properties from the service and updates the properties cache
     * @throws AuthenticationOperationException Thrown if the properties cannot be retrieved from the service
     */
    public void getUserPropertiesFromService() throws AuthenticationOperationException {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user properties");

        List<NameValuePair> serviceProperties = null;
        try {
            serviceProperties = getIdentityService().getUserProperties(getUserName());
        } catch (Exception e) {
            throw new AuthenticationOperationException(e);
        }

        if (serviceProperties != null)
            for (NameValuePair property : serviceProperties)
                userProperties.setPropertyValue(property);

        fireUserPropertyListeners();
    }

    /**
     * Gets updated username information from the service
     * @throws AuthenticationOperationException Thrown if the user's username cannot be retrieved from the service
     */
    public void getUsernameFromServer() throws AuthenticationOperationException {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Getting user details");

        User user;
        try {
            user = getIdentityService().getUser(getUserName());
        } catch (Exception e) {
            throw new AuthenticationOperationException(e);
        }
        displayName = user.getDisplayName();
        qualifiedUsername = new QualifiedUserName(user.getUserName());
    }

    /**
     * Determine if the user has a particular permission
     * @param permission Permission to check for
     * @return True if the permission is granted, otherwise false
     */
    public boolean hasPermission(Permission permission) {
        boolean hasPerm = userPermissions.contains(permission);

        if (!hasPerm && "Access".equals(permission.getAction()) && permission.getResource().startsWith("Form-")) {
            hasPerm = userPermissions.contains(com.renvaro.business.UserPermissions.AccessAllForms);
        }

        if (!hasPerm && !permission.equals(UserPermissions.AdministerSystem)) {
            hasPerm = userPermissions.contains(UserPermissions.AdministerSystem);
        }

        return hasPerm;
    }

    /**
     * Determines if the credentials have retrieved an encryption key
     * @return True if an encryption key exists, otherwise false
     */
    public boolean isEncryptionKeyAvailable() {
        return dataKey != null;
    }

    /**
     * Returns true if this credentials object represents the latest logged in user
     * @return True if this is the latest user logged in, otherwise false
     */
    public boolean isLastUser() {
        return true;
    }

    /**
     * Refreshes the user properties from the service and saves the credentials on success
     */
    public void refreshProperties() {
        String authToken = accMgr.peekAuthToken(account, account.type);
        if (authToken == null)
            throw new IllegalStateException("Cannot refresh user properties until authentication has taken place");

        GetPropertiesAction action = new GetPropertiesAction(this);
        if (serviceCaller.performActionWithRetryStrategy(action)) {
            saveCredentials();
        }
    }

    /**
     * Starts or stops the location tracker depending upon the user's settings
     */
    public void updateLocationTracker() {
        if (userProperties.getBooleanUserProperty("GPSEnabled") != null && userProperties.getBooleanUserProperty("GPSEnabled").hasValue() && userProperties.getBooleanUserProperty("GPSEnabled").getValue()) {
            ApplicationBase.getGlobalContext().startForegroundService(new Intent(ApplicationBase.getGlobalContext(), LocationTrackerService.class).putExtra("GPSPollFrequency", userProperties.getUserProperty("GPSPollFrequency")).putExtra("GPSBatchSize", userProperties.getUserProperty("GPSBatchSize")));
            ApplicationBase.getGlobalContext().sendBroadcast(new Intent("com.renvaro.business.LocationTrackerService.UPDATE_ATTRIBUTES").putExtra("GPSPollFrequency", userProperties.getUserProperty("GPSPollFrequency")).putExtra("GPSBatchSize", userProperties.getUserProperty("GPSBatchSize")));
        } else {
            ApplicationBase.getGlobalContext().stopService(new Intent(ApplicationBase.getGlobalContext(), LocationTrackerService.class));
        }
    }

    /**
     * Updates the user's password and re-encrypts the encryption key, if available
     * @param password The new password
     * @throws GeneralSecurityException Thrown if the encryption scheme for this particular user doesn't exist on the platform
     */
    public void updatePassword(String password) throws GeneralSecurityException {
        // Set the password on the account
        accMgr.setPassword(account, password);

        // Calculate new 'key derived from password'
        passwordDerivedKey = getKeyFromPassword();

        // If data key is available, reencrypt with the new key
        if (dataKey != null) {

            try {

                accMgr.setUserData(
                        account,
                        "com.renvaro.UserCredentials.encryptedDataKey",
                        EncryptionUtils.encryptKeyToString(getHashAlgorithmForEncryption(), password, dataKey)
                );

            } catch (Exception ex) {
                EventLog.logException(TAG, LogSeverity.Warning, ex, "Unable to save the encryption key");
            }
            encryptedDataKey = null;
        }
    }

    /**
     * Updates the user's pass token to a new one
     * @param newToken The new token to insert
     */
    public void updateTokenManually(String newToken) {
        String authTokenType = NewAuthenticator.getInstance().getAuthenticationConfig().getAuthTokenType();
        if (newToken != null) {
            accMgr.setAuthToken(account, authTokenType, newToken);
        } else {
            String currentToken = getPassToken();
            if (currentToken != null)
                accMgr.invalidateAuthToken(authTokenType, currentToken);
        }
    }
}
