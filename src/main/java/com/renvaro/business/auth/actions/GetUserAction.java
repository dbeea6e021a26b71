/*
 * Fetches a User by name from the identity service client as an action. It stores the result and
 * returns true, or on any exception logs a warning, keeps the wrapped failure and returns false.
 * getUser is null until a call succeeds.
 */
package com.renvaro.business.auth.actions;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.services.identity.IdentityServiceClient;
import com.renvaro.services.identity.User;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

/**
 * Gets user object from the identity service
 */
public class GetUserAction implements IIdentityServiceAction
{

	private IdentityServiceClient identityService;
	private String in_username;

	private AuthenticationOperationException lastException;

	private User out_user;

	public GetUserAction(IdentityServiceClient identityService, String in_username)
	{
		this.identityService = identityService;
		this.in_username = in_username;
	}
	
	@Override
	public boolean doAction() {
		try {
			lastException = null;
			out_user = identityService.getUser(in_username);
			return true;
		} catch (Exception e) {
			EventLog.logException(LogSeverity.Warning, e, "Error running identity service action GetUserAction");
			
			// The retry caller casts this to read its failure cause, so it must stay an
			// AuthenticationOperationException.
			lastException = new AuthenticationOperationException(e);

		}

		//failed
		return false;

	}

	@Override
	public Exception getLastException() {
		return lastException;
	}
	

	public User getUser()
	{
		return out_user;
	}
}
