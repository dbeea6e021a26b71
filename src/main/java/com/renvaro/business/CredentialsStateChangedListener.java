/*
 * Callback that receives the new credentials state whenever it changes.
 */
package com.renvaro.business;

public interface CredentialsStateChangedListener {
    void onCredentialsStateChanged(CredentialsState state);
}
