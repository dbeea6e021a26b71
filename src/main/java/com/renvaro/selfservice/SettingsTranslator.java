/*
 * Lets the server set only two values, "Enable Auto Log Out" and "Minimum Auto Log Out Period",
 * storing each locally under the same key; the key and value translation methods return null for
 * every input, and the context passed in is not kept.
 */
package com.renvaro.selfservice;

import android.content.Context;

import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.IServerSettingsTranslator;

public class SettingsTranslator implements IServerSettingsTranslator {
    public SettingsTranslator(Context context) {
    }

    @Override
    public String getLocalKeyFromServerKey(String serverKey) {
        return null;
    }

    @Override
    public String getLocalValueFromServerValue(String localKey, String serverValue) {
        return null;
    }

    @Override
    public boolean handleValueLocally(String localKey, String value, ConfigSettings configSettings) {
        // Boolean.parseBoolean gives false for anything but "true" in any case, while
        // Integer.parseInt throws NumberFormatException on a non-number; returning false leaves
        // the key unhandled here.
        if (localKey.equals("Enable Auto Log Out")) {
            configSettings.setValueBoolean(localKey, Boolean.parseBoolean(value), true);
            return true;
        } else if (localKey.equals("Minimum Auto Log Out Period")) {
            configSettings.setValueInt(localKey, Integer.parseInt(value), true);
            return true;
        }
        return false;
    }

    @Override
    public boolean isServerKeyAccepted(String serverKey) {
        if (serverKey.equals("Enable Auto Log Out")) {
            return true;
        } else if (serverKey.equals("Minimum Auto Log Out Period")) {
            return true;
        }

        return false;
    }
}
