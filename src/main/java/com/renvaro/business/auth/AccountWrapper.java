/*
 * Read-only view of one Android account: the name comes from the Account itself, and the other
 * details come from account-manager user data stored under AccountAuthenticator's keys.
 */
package com.renvaro.business.auth;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.config.ConfigSettings;
import com.renvaro.common.QualifiedUserName;

public class AccountWrapper {
	private AccountManager accMgr;
	private Account account;

	public AccountWrapper(final Account account) {
		// The manager is fetched once at construction, from the global application context.
		this.accMgr = AccountManager.get(ApplicationBase.getGlobalContext());
		this.account = account;
	}

	public String getDisplayName() {
		return this.accMgr.getUserData(this.account, AccountAuthenticator.DisplayNameKey);
	}

	public String getIdToken() {
		return this.accMgr.getUserData(this.account, AccountAuthenticator.IdTokenKey);
	}

	// The stored user data can be null
	public QualifiedUserName getQualifiedUserName() {
		String qualifiedUserName = this.accMgr.getUserData(this.account, AccountAuthenticator.QualifiedUserNameKey);
		return new QualifiedUserName(qualifiedUserName);
	}

	public String getUsername() {
		return this.account.name;
	}

	public Account getWrappedAccount() {
		return this.account;
	}

	/**
	 * True when this account's name equals the LastUserName setting; a missing setting gives
	 * false, because equals on null is false.
	 */
	public boolean isLastUser() {
		String lastUserName = ConfigSettings.getInstance().getValueString("LastUserName");
		String thisUserAccountName = getUsername();

		return thisUserAccountName.equals(lastUserName);
	}
}
