package com.renvaro.services.clientmanagement;

/**
 * Operating system a client reports in its ClientDetails; sent by name.
 */
public enum ClientOperatingSystem {
    Android
}
