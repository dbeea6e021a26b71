/*
 * Serves the Android account manager for this app's account type. Most callbacks answer with a
 * bundle holding an Intent under KEY_INTENT, which starts a sign-in activity and carries the
 * caller's AccountAuthenticatorResponse. The activity depends on whether TokenServiceUtils reports
 * a token service URL. With none, the configuration's authentication activity is used with user
 * name and token-type extras; otherwise TokenServiceAuthenticateActivity is used. getAuthToken is
 * the main path: it returns a cached token, else logs in again with the stored password, else
 * routes to a verification, client-version or password screen. Configuration is read from the
 * NewAuthenticator singleton on every call.
 */
package com.renvaro.business.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvaro.business.R;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.UserLoginResult;
import com.renvaro.common.StringUtility;
import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * An authenticator using default account manager conventions
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * User-data keys under which account details are stored with the account manager;
	 * AndroidAccountManagement writes the qualified name and id token when it creates an account,
	 * and AccountWrapper reads them back.
	 */
	public static final String IdTokenKey = "idToken";
	public static final String DisplayNameKey = "displayName";
	public static final String QualifiedUserNameKey = "qualifiedUserName";
	/**
	 * Further keys with a package-qualified prefix; this class itself neither reads nor writes
	 * them.
	 */
	public final static String EncryptedDataKey = "com.renvaro.UserCredentials.encryptedDataKey";
	public final static String PermissionsKey = "com.renvaro.UserCredentials.permissions";
	public final static String PropertiesKey = "com.renvaro.UserCredentials.properties";
	public final static String HashAlgorithm = "com.renvaro.UserCredentials.hashAlgorithm";

	private static final String TAG = "AccountAuthenticator";
	/**
	 * Used to build intents, resolve strings and obtain the AccountManager; the same context is
	 * also handed to the base class.
	 */
	private final Context context;

	public AccountAuthenticator(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Builds a result that carries only an error message, formatted with the rejected token type
	 * and this authenticator's class.
	 */
	private Bundle buildAuthenticationTokenNotSupportedResult(final String authTokenType) {
		String errorMessage = this.context.getString(R.string.business_authenticator_authTokenNotSupported, authTokenType, getClass());
		Bundle bundle = new Bundle();
		bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
		return bundle;
	}

	/**
	 * Points the caller at the configured client-management error screen, adding account name,
	 * token type and response so that screen can complete the request. If the configuration has no
	 * such activity the intent is null and an empty bundle is returned.
	 */
	private Bundle buildClientVersionProblemResult(final Account account, final AccountAuthenticatorResponse response, final ClientValidationResult clientValidationResult) {
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		Intent intent = ClientValidationUtils.getIntentForClientValidationFailure(config, clientValidationResult);
		Bundle bundle = new Bundle();
		if (intent != null) {
			intent.putExtra(AuthenticationConstants.Extras.UserName, account.name);
			intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, config.getAuthTokenType());
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		return bundle;
	}

	/**
	 * Success result for getAuthToken: the account name, the configured account type and the token
	 * itself.
	 */
	private Bundle buildPassTokenResponse(final Account account, final String passToken) {
		Bundle bundle = new Bundle();
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, config.getAccountTypeName());
		bundle.putString(AccountManager.KEY_AUTHTOKEN, passToken);
		return bundle;
	}

	/**
	 * Asks for fresh credentials. Without a token service URL, the configured authentication
	 * activity receives the user name and token type; with one, the token-service activity
	 * receives only the response object.
	 */
	private Bundle buildRequestPasswordResult(final Account account, final AccountAuthenticatorResponse response) {
		Intent intent;
		if (TokenServiceUtils.getTokenServiceUrl() == null) {
			AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
			intent = new Intent(this.context, config.getAuthenticationActivity());
			intent.putExtra(AuthenticationConstants.Extras.UserName, account.name);
			intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, config.getAuthTokenType());
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		} else {
			intent = new Intent(this.context, TokenServiceAuthenticateActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	/**
	 * Used when a login needs an extra verification step; the password and the state from the
	 * login result are passed on to the authentication activity together with the user name and
	 * token type.
	 */
	private Bundle buildRequestVerificationCodeResult(final Account account, final AccountAuthenticatorResponse response, final String password, final String state) {
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		Intent intent = new Intent(this.context, config.getAuthenticationActivity());
		intent.putExtra(AuthenticationConstants.Extras.UserName, account.name);
		intent.putExtra(AuthenticationConstants.Extras.Password, password);
		intent.putExtra(AuthenticationConstants.Extras.State, state);
		intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, config.getAuthTokenType());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	/**
	 * Never creates the account itself and always answers with an intent. In the local case the
	 * requested authTokenType is forwarded as given, whereas the other methods use the configured
	 * token type; accountType, requiredFeatures and options are ignored.
	 */
	@Override
	public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) {
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		Intent intent;
		Bundle bundle;
		if (TokenServiceUtils.getTokenServiceUrl() == null) {
			intent = new Intent(this.context, config.getAuthenticationActivity());
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, authTokenType);
			bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		} else {
			intent = new Intent(this.context, TokenServiceAuthenticateActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		return bundle;
	}

	/**
	 * ConfirmCredentials=true is what distinguishes this from updateCredentials, which sends the
	 * same extras with false and the caller's token type.
	 */
	@Override
	public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		Intent intent = new Intent(this.context, config.getAuthenticationActivity());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AuthenticationConstants.Extras.UserName, account.name);
		intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, config.getAuthTokenType());
		intent.putExtra(AuthenticationConstants.Extras.ConfirmCredentials, true);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
		// Property editing is not offered; every call fails with this exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("getAuthToken() called"));
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		// Only the configured token type is served; any other type gets the error bundle before
		// the account is touched.
		if (!authTokenType.equals(config.getAuthTokenType())) {
			return buildAuthenticationTokenNotSupportedResult(authTokenType);
		}

		AccountManager accountManager = AccountManager.get(this.context);
		// The cached token is only peeked, so nothing here invalidates or refreshes it.
		String passToken = accountManager.peekAuthToken(account, config.getAuthTokenType());
		// The token itself is not written to the log
		EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Got token %s for account %s", StringUtility.isNullOrEmpty(passToken) ? "<none>" : "<redacted>", account.hashCode()));
		// Set only when a re-login fails with a client-validation result; it later selects the
		// client-version screen over the password screen.
		ClientValidationResult clientValidationResult = null;
		// No cached token: try to obtain one with the stored password. If no password is stored,
		// control falls through to the password request below.
		if (StringUtility.isNullOrEmpty(passToken)) {
			String password = accountManager.getPassword(account);
			if (password != null) {
				UserLoginResult loginResult;
				// Without a token service this is a direct username/password login; with one, the
				// refresh token is renewed instead, although a stored password was still needed to
				// get this far.
				if (TokenServiceUtils.getTokenServiceUrl() == null) {
					loginResult = LoginFunctions.tryLoginWithUsernameAndPassword(context, account.name, password, null, null);
				} else {
					loginResult = NewAuthenticator.getInstance().updateRefreshToken(context, account);
				}
				// A failed or null result leaves passToken empty, so the branch below treats it as
				// having no token.
				if (loginResult != null && loginResult.isSuccess()) {
					passToken = loginResult.getPassToken();
				} else {
					passToken = null;
				}
				// The order matters. A client-validation failure wins and also marks the remote
				// connection offline. A required extra verification returns at once. A
				// non-retryable credential failure clears the stored password, so the next call
				// skips the re-login, and it calls restoreSessionExpiryNotification.
				if (loginResult != null && !loginResult.isSuccess() && loginResult.getClientValidationResult() != null) {
					clientValidationResult = loginResult.getClientValidationResult();
					final RemoteConnectionState remoteConnectState = RemoteConnectionState.getInstance();
					remoteConnectState.setOfflineDueToClientManagement(clientValidationResult);
				} else if (loginResult != null && loginResult.isAdditionalVerificationRequired()) {
					return buildRequestVerificationCodeResult(account, response, password, loginResult.getState());
				} else if (loginResult != null && loginResult.isNonRetryableCredentialFailure()) {
					NewAuthenticator.getInstance().clearPasswordForUser(account.name);
					NewAuthenticator.getInstance().restoreSessionExpiryNotification();
				}
			}
		}
		// Any non-empty token, whether cached or just obtained, is returned directly.
		if (!StringUtility.isNullOrEmpty(passToken)) {
			return buildPassTokenResponse(account, passToken);
		} else {
			RemoteConnectionState remoteConnection;
			// Without a token, the connection state is reset as after a log-out before the screen
			// to show is chosen.
			remoteConnection = RemoteConnectionState.getInstance();
			remoteConnection.resetConnectionStateAfterLogOut();

			if (clientValidationResult != null) {
				return buildClientVersionProblemResult(account, response, clientValidationResult);
			} else {
				return buildRequestPasswordResult(account, response);
			}
		}
	}

	@Override
	public String getAuthTokenLabel(final String authTokenType) {
		// No human-readable label is provided for any token type.
		return null;
	}

	@Override
	public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
		// Reports the requested features as unsupported, whatever the list contains.
		Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		AuthenticationConfiguration config = NewAuthenticator.getInstance().getAuthenticationConfig();
		Intent intent = new Intent(this.context, config.getAuthenticationActivity());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AuthenticationConstants.Extras.UserName, account.name);
		intent.putExtra(AuthenticationConstants.Extras.AuthTokenType, authTokenType);
		intent.putExtra(AuthenticationConstants.Extras.ConfirmCredentials, false);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
}
