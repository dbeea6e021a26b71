package com.renvaro.selfservice;

import android.content.Context;

import com.renvaro.business.config.ConfigSettings;
import com.renvaro.business.config.IServerSettingsTranslator;

/**
 * Only the two auto log out keys are accepted. They are stored locally under the server's key
 * name, without key or value translation.
 */
public class SettingsTranslator implements IServerSettingsTranslator {
    public SettingsTranslator(Context context) {
    }

    @Override
    public String getLocalKeyFromServerKey(String s) {
        // Every key maps to null; accepted keys are stored by handleValueLocally instead.
        return null;
    }

    @Override
    public String getLocalValueFromServerValue(String s, String s1) {
        return null;
    }

    @Override
    public boolean handleValueLocally(String s, String s1, ConfigSettings configSettings) {
        // "true" in any case gives true, and anything else gives false. The period must be a
        // decimal int, or a NumberFormatException is thrown.
        if (s.equals("Enable Auto Log Out")) {
            configSettings.setValueBoolean(s, Boolean.parseBoolean(s1), true);
            return true;
        } else if (s.equals("Minimum Auto Log Out Period")) {
            configSettings.setValueInt(s, Integer.parseInt(s1), true);
            return true;
        }
        return false;
    }

    @Override
    public boolean isServerKeyAccepted(String s) {
        if (s.equals("Enable Auto Log Out")) {
            return true;
        } else if (s.equals("Minimum Auto Log Out Period")) {
            return true;
        }

        return false;
    }
}
