package com.renvaro.selfservice;

/**
 * Told when the Application has replaced its saved user properties.
 */
public interface ApplicationUserPropertiesListener {
    void onApplicationUserPropertiesChanged();
}
