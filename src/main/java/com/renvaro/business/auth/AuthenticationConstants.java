/*
 * Intent extra keys shared between the authenticator and the authentication activities it starts,
 * covering user name, password, state, token type and confirm mode.
 */
package com.renvaro.business.auth;

public class AuthenticationConstants {
	public static final class Extras {
		public static final String AuthTokenType = "authtokenType";
		public static final String ConfirmCredentials = "confirmCredentials";
		public static final String Password = "password";
		public static final String UserName = "username";
		public static final String State = "state";
	}

}
