package com.renvaro.business;

/**
 * The state of the connection to the servers. Declared in increasing order of connection quality:
 * callers compare ordinal() values (see CommsScheduler.getMinimumRequiredConnectionState).
 */
public enum ConnectionStatus {
    Offline,
    Connecting,
    Disrupted,
    Online,
    Active
}
