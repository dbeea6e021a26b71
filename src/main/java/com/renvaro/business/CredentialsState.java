package com.renvaro.business;

/**
 * The state of the current user's credentials.
 */
public enum CredentialsState {
    Unknown,
    Missing,
    Invalid,
    Local,
    Valid
}
