/*
 * Callback handed a ConfigSettingChangedEventObject, whose getSettingName gives the changed key.
 */
package com.renvaro.business.config;

public interface ConfigSettingsChangeListener {
    void onConfigSettingChanged(ConfigSettingChangedEventObject event);
}
