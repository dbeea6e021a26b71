/*
 * Runs a password-expiry lookup as an identity service action. doAction asks the credentials to
 * fetch the date from the server, then caches it and returns true. On any exception it logs a
 * warning, keeps the failure wrapped and returns false. The expiry date is null until a success
 * and keeps its earlier value after a later failure.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

/**
 * Get password expiry date from the server
 */
public class GetPasswordExpiryDateAction implements IIdentityServiceAction
{
	

	private NewUserCredentials creds;
	private DateTime expiryDate = null;

	private AuthenticationOperationException lastException;

	public GetPasswordExpiryDateAction(NewUserCredentials creds)
	{
		this.creds = creds;
	}
	
	@Override
	public boolean doAction() {
		try {
			// Cleared first so that a success after an earlier failure reports no stale exception.
			lastException = null;
			creds.getPasswordExpiryDateFromServer();
			expiryDate = creds.getPasswordExpiryDate();
			return true;
		} catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Error running identity service action GetPasswordExpiryDateAction");

			lastException = new AuthenticationOperationException(e);

		}

		//failed
		return false;

	}

	@Override
	public Exception getLastException() {
		return lastException;
	}
	

	public DateTime getPasswordExpiryDate()
	{
		return expiryDate;
	}
}
