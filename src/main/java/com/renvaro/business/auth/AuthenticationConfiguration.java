/*
 * App-specific settings read by the authenticator. Subclasses supply the account type and both
 * activities; the token type defaults to the account type name, there is no notification factory
 * by default, and anonymous tasks are disallowed by default.
 */
package com.renvaro.business.auth;

public abstract class AuthenticationConfiguration {
	public abstract String getAccountTypeName();
	
	public abstract Class<?> getAuthenticationActivity();
	
	public String getAuthTokenType() {
		return getAccountTypeName();
	}
	
	public abstract Class<?> getClientManagementErrorActivity();

	public AuthenticationNotificationFactory getNotificationFactory() {
		return null;
	}
	
	public boolean isAnonymousTasksAllowed() {
		return false;
	}
}
