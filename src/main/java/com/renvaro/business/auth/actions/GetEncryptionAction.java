/*
 * Runs one identity-service step that can be retried: doAction asks the shared NewUserCredentials
 * to fetch the encryption key from the server. On success it returns true. If any Exception is
 * thrown, it logs a warning, keeps the wrapped exception for getLastException and returns false.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * Get the user's data encryption key from the server
 */
public class GetEncryptionAction implements IIdentityServiceAction
{
	private NewUserCredentials creds;

	private AuthenticationOperationException lastException;

	public GetEncryptionAction(NewUserCredentials creds)
	{
		this.creds = creds;
	}

	@Override
	public boolean doAction() {
		try {
			// Cleared first so that a success after a failed attempt leaves getLastException
			// returning null.
			lastException = null;
			creds.getEncryptionKeyFromServer();
			return true;
		} catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Error running identity service action GetEncryptionAction");

			// Wrapped, so IdentityServiceActionCaller can read the failure cause.
			lastException = new AuthenticationOperationException(e);
		}

		//failed
		return false;
	}

	@Override
	public Exception getLastException() {
		return lastException;
	}
}
