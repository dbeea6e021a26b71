package com.renvaro.business.config;

import java.util.EventObject;

/**
 * Tells listeners which configuration setting has changed.
 */
public class ConfigSettingChangedEventObject extends EventObject {
    private static final long serialVersionUID = 1L;

    private final String _settingName;

    public ConfigSettingChangedEventObject(ConfigSettings source, String settingName) {
        super(source);
        _settingName = settingName;
    }

    /**
     * @return The key of the setting that has changed
     */
    public String getSettingName() {
        return _settingName;
    }
}
