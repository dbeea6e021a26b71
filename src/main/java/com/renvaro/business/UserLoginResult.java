/*
 * Holds the outcome of a login attempt; each constructor sets up one kind of outcome, and the
 * query methods tell those kinds apart.
 */
package com.renvaro.business;

import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.identity.User;

import com.auth0.android.jwt.JWT;

import net.openid.appauth.TokenResponse;

public class UserLoginResult {

    private ClientValidationResult clientValidationError;
    private String displayName;
    private Throwable error;
    private String idToken;
    protected boolean success;
    private User user;
    private String password;
    private String passToken;
    private boolean additionalVerificationRequired;
    private String state;

    /**
     * A failed attempt that carries its cause.
     */
    public UserLoginResult(Throwable error) {
        this.success = false;
        this.error = error;
    }

    public UserLoginResult(boolean success) {
        this.success = success;
    }

    /**
     * A failure caused by client validation; the validation result is kept for
     * isClientValidationFailure.
     */
    public UserLoginResult(ClientValidationResult clientValidationResult) {
        this.success = false;
        clientValidationError = clientValidationResult;
    }

    /**
     * A successful login; the display name is copied from the user, which must not be null.
     */
    public UserLoginResult(User user, String password, String passToken) {
        this.success = true;
        this.user = user;
        this.password = password;
        this.passToken = passToken;
        this.displayName = this.user.getDisplayName();
    }

    /**
     * A login that needs another verification step: not yet a success, with the state kept for
     * continuing it.
     */
    public UserLoginResult(String state)
    {
        this.success = false;
        this.additionalVerificationRequired = true;
        this.state = state;
    }

    /**
     * Builds a successful result from tokens. The user name comes from the ID token's subject and
     * the display name from its "name" claim (null when that claim is absent). The refresh token
     * is kept as the password and the access token as the pass token.
     */
    public UserLoginResult(TokenResponse tokens) {
        JWT claims = new JWT(tokens.idToken);
        User user = new User();
        user.setUserName(claims.getSubject());
        user.setDisplayName(claims.getClaim("name").asString());

        this.success = true;
        this.user = user;
        this.password = tokens.refreshToken;
        this.passToken = tokens.accessToken;
        this.displayName = this.user.getDisplayName();
        this.idToken = tokens.idToken;
    }

    public static UserLoginResult createFailureResult() {
        return new UserLoginResult(false);
    }

    public ClientValidationResult getClientValidationResult() {
        return clientValidationError;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Throwable getError() {
        return error;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getPassword() {
        return password;
    }

    public String getState() {
        return this.state;
    }

    /**
     * Only results built from a user or from tokens have a user, so call this only on those.
     */
    public String getUserName() {
        return user.getUserName();
    }

    public boolean isAdditionalVerificationRequired() {
        return this.additionalVerificationRequired;
    }

    public boolean isClientValidationFailure() {
        // True only for a failed result whose client validation result reports that validation did
        // not succeed.
        return !this.isSuccess() && clientValidationError != null && !this.clientValidationError.isValidationSucceeded();
    }

    public boolean isNonRetryableCredentialFailure() {
        // True only for a failed result with no client validation result whose error is a
        // NonRetryableAuthException, as built by the Throwable constructor.
        return !this.isSuccess() && clientValidationError == null && this.error instanceof NonRetryableAuthException;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAdditionalVerificationRequired(boolean value)
    {
        this.additionalVerificationRequired = value;
    }

    public void setState(String value) {
        this.state = value;
    }
}
