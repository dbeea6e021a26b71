/*
 * Wraps AccountManager calls for the single account type named by the injected configuration.
 * Accounts are found either by listing all accounts of that type or by building an Account from a
 * user name plus the type name; Account equality is by name and type, so such a built Account
 * matches the stored one. A new account gets its password, qualified name, id token and an auth
 * token in one call. Confirm, update and remove are handed to the account manager together with
 * caller-supplied callbacks.
 */
package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Bundle;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple convenience wrapper around functionality exposed by the android account manager
 */
public class AndroidAccountManagement {
	private static final String TAG = "AndroidAccountManagement";
	/**
	 * Supplies the account type name used for every lookup and creation.
	 */
	private AuthenticationConfiguration config;

	public AndroidAccountManagement(AuthenticationConfiguration config) {
		this.config = config;
	}

	public void clearPasswordForUser(Account account) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		accountManager.clearPassword(account);
	}

	/**
	 * Passing the activity lets the account manager start the confirmation screen itself; the
	 * outcome arrives through the callback.
	 */
	public void confirmAccount(AccountWrapper account, AccountManagerCallback<Bundle> callback, Activity currentActivity) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		accountManager.confirmCredentials(account.getWrappedAccount(), null, currentActivity, callback, null);
	}

	/**
	 * Adds the account with its password and user data, then stores passToken. Here the account
	 * type name serves as the token type, which equals
	 * AuthenticationConfiguration.getAuthTokenType unless a subclass overrides it. The user name
	 * is also saved as the qualified name that getAllAccounts requires.
	 */
	public Account createNewAccount(final String passToken, final String userName, final String password, final String idToken) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		String accountTypeString = config.getAccountTypeName();
		Bundle userDataBundle = new Bundle();
		userDataBundle.putString(AccountAuthenticator.QualifiedUserNameKey, userName);
		userDataBundle.putString(AccountAuthenticator.IdTokenKey, idToken);
		Account newAccount = new Account(userName, accountTypeString);
		EventLog.addLogEntry(LogSeverity.Information, String.format("Updating new account of type '%1$s' for '%2$s'", accountTypeString, userName));
		accountManager.addAccountExplicitly(newAccount, password, userDataBundle);
		EventLog.addLogEntry(TAG, LogSeverity.Trace, "Setting token against newly created account " + newAccount.hashCode());
		accountManager.setAuthToken(newAccount, accountTypeString, passToken);
		return newAccount;
	}

	/**
	 * Throws IllegalStateException as soon as any account of the type lacks qualified-name user
	 * data, so one such account aborts the whole listing instead of being skipped.
	 */
	public List<AccountWrapper> getAllAccounts() {
		AccountManager accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
		String accountTypeString = config.getAccountTypeName();
		Account[] existingAccounts = accMgr.getAccountsByType(accountTypeString);
		List<AccountWrapper> result = new ArrayList<AccountWrapper>(existingAccounts.length);
		for (Account existingAccount : existingAccounts) {
			if (accMgr.getUserData(existingAccount, AccountAuthenticator.QualifiedUserNameKey) == null) {
				throw new IllegalStateException("No qualified name found");
			}
			result.add(new AccountWrapper(existingAccount));
		}
		return result;
	}

	/**
	 * Builds the Account from the name and type without checking that it exists.
	 */
	public String getDataForUsername(String userName, String key) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		String accountTypeString = config.getAccountTypeName();
		Account account = new Account(userName, accountTypeString);
		return accountManager.getUserData(account, key);
	}

	/**
	 * Linear scan for an exact, case-sensitive name match; returns null when nothing matches.
	 */
	public Account getExistingAccount(String userName) {
		Account result = null;
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		String accountTypeString = config.getAccountTypeName();
		for (Account account : accountManager.getAccountsByType(accountTypeString)) {
			if (userName.toString().equals(account.name)) {
				EventLog.addLogEntry(LogSeverity.Information, String.format("Updating new account of type '%1$s' for '%2$s'", accountTypeString, userName));
				result = account;
				break;
			}
		}
		return result;
	}

	public String getPasswordForUsername(String userName) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		String accountTypeString = config.getAccountTypeName();
		Account account = new Account(userName, accountTypeString);
		return accountManager.getPassword(account);
	}

	/**
	 * Removal is asynchronous, and its outcome reaches the caller only through the callback.
	 */
	public void removeAccount(final AccountWrapper account, AccountManagerCallback<Boolean> callback) {
		AccountManager accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
		accMgr.removeAccount(account.getWrappedAccount(), callback, null);
	}

	public void updateAccount(AccountWrapper account, AccountManagerCallback<Bundle> callback, Activity currentActivity) {
		AccountManager accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
		// The account type name is passed as the token type for updateCredentials.
		String authTokenType = this.config.getAccountTypeName();
		accMgr.updateCredentials(account.getWrappedAccount(), authTokenType, null, currentActivity, callback, null);
	}
	
	/**
	 * Overwrites the stored password of the account with this name and the configured type.
	 */
	public void updatePasswordForAccount(final String userName, final String newPassword) {
		AccountManager accountManager = AccountManager.get(ApplicationBase.getGlobalContext());
		final Account account = new Account(userName, this.config.getAccountTypeName());
		accountManager.setPassword(account, newPassword);
	}
}
