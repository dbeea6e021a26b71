/*
 * Callback with no arguments, told when the credentials are invalid.
 */
package com.renvaro.business;

public interface InvalidCredentialsListener {
    void onInvalidCredentials();
}
