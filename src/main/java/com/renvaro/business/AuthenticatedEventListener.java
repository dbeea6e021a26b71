package com.renvaro.business;

/**
 * Told the outcome of each authentication attempt.
 */
public interface AuthenticatedEventListener {
    void onAuthenticated(AuthenticatedEventObject eventObject);
}
