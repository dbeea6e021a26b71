/*
 * Stores string values per signed-in user by prefixing each key with SharedStoragePrefix and the
 * user name. Reads and writes go through ConfigSettings, while clearValues and getValues scan the
 * default SharedPreferences for that prefix. setValue notifies subscribed listeners asynchronously
 * through the handler support.
 */
package com.renvaro.business;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.auth.NewAuthenticator;
import com.renvaro.business.auth.NewUserCredentials;
import com.renvaro.business.config.ConfigSettings;

import java.util.HashMap;
import java.util.Map;

public enum SharedStorage {
    Instance;

    public static final String SharedStoragePrefix = "SharedStorage";
    private SharedStorageChangedHandlerSupport _handler = new SharedStorageChangedHandlerSupport();

    /**
     * The event is built and delivered asynchronously only when listeners exist; it fires even
     * when the value did not change.
     */
    private void sharedStorageChanged(String key, String oldValue, String newValue) {
        if (_handler.hasListeners()) {
            _handler.fireEventAsync(new SharedStorageChangedEventObject(this, key, oldValue, newValue));
        }
    }

    /**
     * Removes every stored value of the current user by prefix match; does nothing when no one is
     * signed in and fires no change events. commit writes synchronously.
     */
    public void clearValues() {
        NewUserCredentials credentials = NewAuthenticator.getInstance().getCurrentCredentials();

        if (credentials != null) {
            Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext()).getAll();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext()).edit();

            for (String prefName : preferences.keySet()) {
                if (prefName.startsWith(SharedStoragePrefix+"_"+credentials.getUserName()+"_")) {
                    editor.remove(prefName);
                }
            }

            editor.commit();
        }
    }

    public String getValue(String key) {
        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

        if (currentCredentials == null) return null;

        // For example, key "theme" for user "u1" becomes "SharedStorage_u1_theme".
        String setting = SharedStoragePrefix + "_" + currentCredentials.getUserName() + '_' + key;
        return ConfigSettings.getInstance().getValueString(setting);
    }

    /**
     * Gets the values for the current user.
     *
     * @return a map of the values.
     */
    public Map<String, String> getValues() {
        Map<String, String> storedValues = new HashMap<String, String>();
        Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext()).getAll();

        NewUserCredentials currentCredentials = NewAuthenticator.getInstance().getCurrentCredentials();

        // Without a signed-in user the result is an empty map.
        if (currentCredentials == null) return storedValues;

        for (String prefName : preferences.keySet()) {
            if (prefName.startsWith(SharedStoragePrefix+"_"+currentCredentials.getUserName()+"_")) {
                // Strips the prefix so the returned keys match those given to setValue; values are
                // converted with toString.
                storedValues.put(prefName.substring((SharedStoragePrefix+"_"+currentCredentials.getUserName()+"_").length()),
                        preferences.get(prefName).toString());
            }
        }

        return storedValues;
    }

    public void setValue(String key, String value) {
        // The old value is read before writing so listeners receive both values.
        String oldValue = getValue(key);
        String setting = SharedStoragePrefix + "_" + NewAuthenticator.getInstance().getCurrentCredentials().getUserName() + '_' + key;
        ConfigSettings.getInstance().setValueString(setting, value);
        sharedStorageChanged(key, oldValue, value);
    }

    public void subscribeSharedStorageChanged(SharedStorageChangedListener handler) {
        _handler.registerListener(handler);
    }

    public void unsubscribeSharedStorageChanged(SharedStorageChangedListener handler) {
        _handler.unregisterListener(handler);
    }
}
