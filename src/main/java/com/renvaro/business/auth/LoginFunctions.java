package com.renvaro.business.auth;

import android.content.Context;
import android.provider.Settings;

import com.renvaro.business.ServiceLocator;
import com.renvaro.business.UserLoginResult;
import com.renvaro.business.auth.actions.GetUserAction;
import com.renvaro.business.auth.actions.IdentityServiceActionCaller;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.AuthenticationDetails;
import com.renvaro.services.identity.AuthenticationResult;
import com.renvaro.services.identity.AuthenticationResultCode;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The username/password sign-in against the identity service, and the state of the sign-in
 * attempt that is in progress.
 */
public final class LoginFunctions {
    private static final String TAG = LoginFunctions.class.getSimpleName();

    /** The service rejected the user name or password (NonRetryableAuthException). */
    private static final int ERROR_CREDENTIALS_REJECTED = 54004;
    /** The verification code was wrong. */
    private static final int ERROR_VERIFICATION_FAILED = 54005;
    /** The authentication failed for another reason. */
    private static final int ERROR_AUTHENTICATION_FAILED = 54024;
    /** The service does not know the operation (see ServiceFault.parseSoapFault). */
    private static final int ERROR_ACTION_NOT_SUPPORTED = 50012;

    private static volatile boolean attemptInProgress = false;
    private static final List<LoginAttemptListener> loginAttemptListeners = new CopyOnWriteArrayList<>();

    private LoginFunctions() {
    }

    /**
     * Signs in with user name and password. The client is checked with client management first;
     * then the identity service found through the discovery service authenticates the user and
     * gives the pass token, and the user's details are read with it. Never throws: a failure comes
     * back as a failed result that carries the error.
     *
     * @param state Null, or the state of the first round when the service has asked for a
     *              verification code
     * @param verificationCode The verification code for that second round
     * @return A successful result with user, password and pass token; a client validation
     * failure; a result asking for additional verification; or a failure with its error
     */
    public static UserLoginResult tryLoginWithUsernameAndPassword(Context context, String username, String password,
            String state, String verificationCode) {
        try {
            UserLoginResult clientValidationFailure = ClientValidationUtils.checkClientVersion(username, password);
            if (clientValidationFailure != null) {
                return clientValidationFailure;
            }

            URL identityServiceUrl = new URL(ServiceLocator.Instance.getServiceAddress("Identity"));
            boolean keepAlive = ConfigSettings.KnownSettings.getKeepAliveHttps();
            // No token yet: this client is only used to authenticate.
            IdentityServiceClient identityService = new IdentityServiceClient(identityServiceUrl, keepAlive, username, "");

            String passToken;
            try {
                AuthenticationDetails details = new AuthenticationDetails();
                details.setUserName(username);
                // In the verification round the code goes in place of the password, with the
                // state of the first round.
                details.setPassword(state == null ? password : verificationCode);
                details.setState(state);
                details.setClientId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                details.setClientType(getClientType(context));

                AuthenticationResult authenticationResult = identityService.authenticate(details);
                if (authenticationResult == null) {
                    return UserLoginResult.createFailureResult();
                }
                if (authenticationResult.getResultCode() == AuthenticationResultCode.AdditionalVerificationRequired) {
                    return new UserLoginResult(authenticationResult.getResultData());
                }
                passToken = authenticationResult.getResultData();
            } catch (ServiceFaultException ex) {
                // A service without Authenticate: sign in the older way.
                if (state == null && ex.getFault() != null && ex.getFault().getErrorCode() == ERROR_ACTION_NOT_SUPPORTED) {
                    passToken = identityService.authenticateUser(username, password);
                } else {
                    throw ex;
                }
            }

            GetUserAction getUserAction = new GetUserAction(
                    new IdentityServiceClient(identityServiceUrl, keepAlive, username, passToken), username);
            IdentityServiceActionCaller caller = new IdentityServiceActionCaller();
            if (!caller.performActionWithRetryStrategy(getUserAction)) {
                return new UserLoginResult(caller.getLastException());
            }

            return new UserLoginResult(getUserAction.getUser(), password, passToken);
        } catch (Exception ex) {
            EventLog.logException(TAG, LogSeverity.Warning, ex, "Sign-in failed");
            return new UserLoginResult(ex);
        }
    }

    /**
     * Creates (or reopens) the account of the signed-in user and its credentials.
     *
     * @throws AuthenticationOperationException When the result is no success or the account
     * cannot be created
     */
    public static NewUserCredentials createCredentialsFromLoginResult(UserLoginResult result,
            NewUserCredentials.CredentialReadinessListener readyListener) throws AuthenticationOperationException {
        if (result == null || !result.isSuccess()) {
            throw AuthenticationOperationException.createExceptionForRejectedAuth();
        }
        try {
            return NewUserCredentials.createCredentialsFromLogin(result, readyListener);
        } catch (RuntimeException ex) {
            throw new AuthenticationOperationException(ex, "Unable to create the credentials");
        }
    }

    /**
     * @return true when the service fault code says that the user's authentication has failed
     */
    public static boolean isErrorCodeAnAuthenticationFailure(int errorCode) {
        return errorCode == ERROR_CREDENTIALS_REJECTED
                || errorCode == ERROR_VERIFICATION_FAILED
                || errorCode == ERROR_AUTHENTICATION_FAILED;
    }

    /**
     * @return false when signing in again with the stored password cannot help, because the
     * service has rejected the credentials
     */
    public static boolean isAuthFailureRetryable(int errorCode) {
        return errorCode != ERROR_CREDENTIALS_REJECTED;
    }

    public static boolean isAttemptInProgress() {
        return attemptInProgress;
    }

    /**
     * Records whether a sign-in attempt is running and tells the listeners.
     */
    public static void setAttemptInProgress(boolean inProgress) {
        attemptInProgress = inProgress;
        for (LoginAttemptListener listener : loginAttemptListeners) {
            if (inProgress) {
                listener.onLoginAttemptInProgress();
            } else {
                listener.onLoginAttemptEnded();
            }
        }
    }

    public static void registerLoginAttemptListener(LoginAttemptListener listener) {
        if (!loginAttemptListeners.contains(listener)) {
            loginAttemptListeners.add(listener);
        }
    }

    public static void unregisterLoginAttemptListener(LoginAttemptListener listener) {
        loginAttemptListeners.remove(listener);
    }

    /**
     * The same rule as TokenServiceUtils.getClientType, with the identity service's names.
     */
    private static String getClientType(Context context) {
        return context.getPackageName().contains("selfservice")
                ? AuthenticationDetails.CLIENT_TYPE_SELF_SERVICE
                : AuthenticationDetails.CLIENT_TYPE_1ST_TOUCH_MOBILE;
    }
}
