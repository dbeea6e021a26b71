package com.renvaro.business.auth;

/**
 * Told when a sign-in attempt starts and when it ends (see LoginFunctions.setAttemptInProgress).
 */
public interface LoginAttemptListener {
    void onLoginAttemptInProgress();

    void onLoginAttemptEnded();
}
