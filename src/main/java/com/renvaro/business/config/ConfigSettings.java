/*
 * Keeps app settings in the default SharedPreferences through a lazily created singleton. The
 * typed getters repair a key whose stored type differs from the requested one: they read the value
 * as a string, rewrite it in the requested type and return it. The setters do nothing for keys
 * marked as server-provisioned unless the caller passes the override flag, and each completed
 * write notifies the registered change listeners. getSettingsFromServer fetches device settings
 * through DeviceSettingsServiceActionCaller. An optional translator can filter each setting,
 * rename its key, convert its value or consume it. Each accepted setting is then marked as
 * provisioned. Writing LastDiscoveryService clears those marks.
 */
package com.renvaro.business.config;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.EventListenerSupportBase;
import com.renvaro.common.Guard;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.utilities.EventLog;

import java.util.HashSet;
import java.util.Set;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ConfigSettings {
    /**
     * createInstance replaces any existing instance, which discards its listeners and
     * provisioned-key marks.
     */
    private static ConfigSettings instance;
    private ConfigSettingsChangedEventSupport _configSettingsChangedSupport = new ConfigSettingsChangedEventSupport();

    /**
     * Resolved on first use by getSettings, so the application's global context must be available
     * by then.
     */
    private SharedPreferences _settings;

    /**
     * Held in memory only, so a new instance starts with no keys marked as provisioned.
     */
    private Set<String> serverProvisionedKeys = new HashSet<>();

    /**
     * When null, server keys and values are stored exactly as received.
     */
    private IServerSettingsTranslator settingsTranslator = null;

    private ConfigSettings() {
    }

    public static void createInstance() {
        ConfigSettings.instance = new ConfigSettings();
    }

    public static ConfigSettings getInstance() {
        if (ConfigSettings.instance == null) {
            ConfigSettings.createInstance();
        }

        return ConfigSettings.instance;
    }

    private SharedPreferences getSettings() {
        if (this._settings == null) {
            this._settings = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getGlobalContext());
        }
        return this._settings;
    }

    private void onConfigSettingsChanged(String key) {
        // Clearing the marks lets the local setters write to those keys again.
        if (key.equals(KnownSettings.LastDiscoveryService)) {
            serverProvisionedKeys.clear();
        }
        // The event object is only built when someone is listening.
        if (_configSettingsChangedSupport.hasListeners()) {
            ConfigSettingChangedEventObject event = new ConfigSettingChangedEventObject(this, key);
            _configSettingsChangedSupport.fireEvent(event);
        }
    }

    /**
     * The call blocks while the caller waits for the network and makes its fetch attempt. If that
     * attempt fails, existing marks and values are left as they are.
     */
    public void getSettingsFromServer() {
        DeviceSettingsServiceActionCaller caller = new DeviceSettingsServiceActionCaller();
        if (caller.getDeviceSettingsWithRetry()) {
            // The marks are cleared before the loop so the setValueString call below is not
            // blocked by the previous round's marks. If the same key arrives twice, only the first
            // value is written, because the key is marked after the first pass.
            serverProvisionedKeys.clear();
            for (DeviceSetting s : caller.getRetrievedSettings()) {
                try {
                    String key = s.getName();
                    boolean setValue = true;
                    if(settingsTranslator != null){
                        // A rejected key is skipped entirely: it is neither written nor marked.
                        if(!settingsTranslator.isServerKeyAccepted(key)) {
                            //The translator doesn't accept it
                            continue;
                        }
                        String localKey = settingsTranslator.getLocalKeyFromServerKey(key);
                        if(localKey != null) {
                            key = localKey;
                        }
                    }
                    String value = s.getValue();
                    if(this.settingsTranslator != null){
                        // handleValueLocally receives the already translated key. A true result
                        // means the translator handled the value itself, so nothing is written
                        // here, but the key is still marked below.
                        setValue = !this.settingsTranslator.handleValueLocally(key, value, ConfigSettings.getInstance());
                        if(setValue){
                            String localValue = this.settingsTranslator.getLocalValueFromServerValue(key, value);
                            if(localValue != null) {
                                value = localValue;
                            }
                        }
                    }
                    if(setValue) {
                        // If the server supplies LastDiscoveryService with a changed value, this
                        // write clears the marks added earlier in this loop.
                        setValueString(key, value);
                    }
                    // After being marked, the key ignores the plain setters until the marks are
                    // cleared.
                    serverProvisionedKeys.add(key);
                } catch (Exception ex) {
                    // A failure on one setting is logged with the server's original name and
                    // value, and the loop continues with the next setting.
                    EventLog.logException(ex,
                            "Error in applying server-provisioned config setting, key: " +
                            s.getName() +
                            " and value: " +
                            s.getValue());
                }
            }
        }
    }

    /**
     * Example: the stored string "true" makes getBoolean throw, so it is rewritten as boolean true
     * and true is returned. Boolean.parseBoolean never throws, so any string other than "true"
     * (ignoring case) becomes false.
     */
    public boolean getValueBoolean(String name, boolean defaultValue) {
        Guard.argumentNotNullOrEmpty(name, "name");

        try {
            return this.getSettings().getBoolean(name, defaultValue);
        } catch (ClassCastException ex) {
            //There is a type mismatch (probably because it is set programmatically to
            //a string), do a conversion!
            Editor settings = this.getSettings().edit();
            try {
                // The default is used only if the key is missing. If the stored value is not a
                // string either, getString throws, nothing is queued and the default is returned.
                String value = this.getSettings().getString(name, Boolean.toString(defaultValue));
                settings.remove(name);
                settings.putBoolean(name, Boolean.parseBoolean(value));
                return Boolean.parseBoolean(value);
            } catch (Exception ex2) {
            } finally {
                // The commit runs even when conversion fails, so edits queued before the failure
                // are still applied.
                settings.commit();
            }
        }
        return defaultValue;
    }

    public boolean hasSetting(String name) {
        return this.getSettings().contains(name);
    }

    public int getValueInt(String name, int defaultValue) {
        Guard.argumentNotNullOrEmpty(name, "name");

        try {
            return this.getSettings().getInt(name, defaultValue);
        } catch (ClassCastException ex) {
            //There is a type mismatch (probably because it is set programmatically to
            //a string), do a conversion!
            Editor settings = this.getSettings().edit();
            try {
                // Example: the stored string "12" is replaced by the int 12. For "abc", the
                // removal is already queued when parseInt throws, so the key is deleted and the
                // default is returned.
                String value = this.getSettings().getString(name, Integer.toString(defaultValue));
                settings.remove(name);
                settings.putInt(name, Integer.parseInt(value));
                return Integer.parseInt(value);
            } catch (Exception ex2) {
            } finally {
                settings.commit();
            }
        }
        return defaultValue;
    }

    public long getValueLong(String name, long defaultValue) {
        Guard.argumentNotNullOrEmpty(name, "name");

        try {
            return this.getSettings().getLong(name, defaultValue);
        } catch (ClassCastException ex) {
            //There is a type mismatch (probably because it is set programmatically to
            //a string), do a conversion!
            Editor settings = this.getSettings().edit();
            try {
                // As in getValueInt: a numeric string becomes a stored long, and an unparseable
                // one is deleted and the default returned.
                String value = this.getSettings().getString(name, Long.toString(defaultValue));
                settings.remove(name);
                settings.putLong(name, Long.parseLong(value));
                return Long.parseLong(value);
            } catch (Exception ex2) {
            } finally {
                settings.commit();
            }
        }
        return defaultValue;
    }

    public String getValueString(String name) {
        Guard.argumentNotNullOrEmpty(name, "name");

        // Returns "" when the key is missing. A stored non-string value makes getString throw
        // ClassCastException, which is not caught here.
        return this.getSettings().getString(name, "");
    }

    /**
     * Gets whether a certain setting was explicitly set by a server request or not.
     *
     * @param key The key of the server setting.
     * @return True if the setting has been explicitly set by the server, otherwise false.
     */
    public boolean isProvisionedByServer(String key) {
        return serverProvisionedKeys.contains(key);
    }

    public void registerConfigSettingsChangedListener(ConfigSettingsChangeListener listener) {
        _configSettingsChangedSupport.registerListener(listener);
    }

    public void removeSetting(String key) {

    }

    public void setServerSettingsTranslator(IServerSettingsTranslator settingsTranslator) {
        this.settingsTranslator = settingsTranslator;
    }

    public void setValueBoolean(String name, boolean value) {
        this.setValueBoolean(name, value, false);
    }

    /**
     * Unlike setValueString, the write and the change event happen even when the value is
     * unchanged.
     */
    public void setValueBoolean(String name, boolean value, boolean ignoreServerProvisioning) {
        if(!ignoreServerProvisioning && isProvisionedByServer(name)) {
            return;
        }

        try {
            // The value read here is discarded; the read only checks whether a non-boolean is
            // stored under the key.
            getSettings().getBoolean(name, false);
        }
        catch(ClassCastException ex) {
            //If the current setting is not a bool attempt to delete it so it can be converted.
            Editor settings = getSettings().edit();
            settings.remove(name);
            settings.commit();
        }

        Editor settings = getSettings().edit();
        settings.putBoolean(name, value);
        settings.commit();
        onConfigSettingsChanged(name);
    }

    public void setValueInt(String name, int value) {
        this.setValueInt(name, value, false);
    }

    public void setValueInt(String name, int value, boolean ignoreServerProvisioning) {
        if(!ignoreServerProvisioning && isProvisionedByServer(name)) {
            return;
        }

        try {
            getSettings().getInt(name, 0);
        }
        catch(ClassCastException ex) {
            //If the current setting is not an int attempt to delete it so it can be converted.
            Editor settings = getSettings().edit();
            settings.remove(name);
            settings.commit();
        }

        Editor settings = this.getSettings().edit();
        settings.putInt(name, value);
        settings.commit();
        onConfigSettingsChanged(name);
    }

    public void setValueLong(String name, long value) {
        this.setValueLong(name, value, false);
    }

    public void setValueLong(String name, long value, boolean ignoreServerProvisioning) {
        if(!ignoreServerProvisioning && isProvisionedByServer(name)) {
            return;
        }

        try {
            getSettings().getLong(name, 0);
        }
        catch(ClassCastException ex) {
            //If the current setting is not a long attempt to delete it so it can be converted.
            Editor settings = getSettings().edit();
            settings.remove(name);
            settings.commit();
        }

        Editor settings = this.getSettings().edit();
        settings.putLong(name, value);
        settings.commit();
        onConfigSettingsChanged(name);
    }

    public void setValueString(String key, String value) {
        this.setValueString(key, value, false);
    }

    /**
     * Writes and notifies only when the value differs from the stored text; a null value removes
     * the key. Example: with "a" stored, setting "a" does nothing; with the key missing, setting
     * null does nothing.
     */
    public void setValueString(String key, String value, boolean ignoreServerProvisioning) {
        if(!ignoreServerProvisioning && isProvisionedByServer(key)) {
            return;
        }

        String currentValue = null;
        try {
            // A non-string stored value leaves currentValue null, so any non-null value replaces
            // it.
            currentValue = this.getSettings().getString(key, null);
        } catch (ClassCastException ex) {
            // The stored value is not text (a typed getter converted it); it is replaced below.
        }
        if((currentValue == null && value != null) || (currentValue != null && !currentValue.equals(value))) {
            Editor settings = this.getSettings().edit();
            if(value == null) {
                settings.remove(key);
            } else {
                settings.putString(key, value);
            }
            settings.commit();

            this.onConfigSettingsChanged(key);
        }
    }

    public void unregisterConfigSettingsChangedListener(ConfigSettingsChangeListener listener) {
        _configSettingsChangedSupport.unregisterListener(listener);
    }

    /**
     * Key names plus static accessors that go through getInstance, each with its own default.
     */
    public final static class KnownSettings {
        public static final String AutoUploadLogs = "AutoUploadLogs";
        public static final String LastDiscoveryService = "LastDiscoveryService";
        public static final String LastUserName = "LastUserName";
        public static final String KeepAliveHttps = "KeepAliveHttps";
        public static final String DemoDevice = "DemoDevice";
        public static final String ClearSharedStorage = "ClearSharedStorage";
        public static final String DiscoveryServiceConfiguration = "DiscoveryServiceConfiguration";
        public static final String DeveloperModeActive = "DeveloperModeActive";
        public static final String CrashReportsEnabled = "CrashReportsEnabled";
        public static final String SatelliteViewShownInLocationPicker = "SatelliteViewShownInLocationPicker";
        public static final String TokenServerUrl = "TokenServerUrl";

        private static boolean _defaultAutoUploadLogs = false;
        private static boolean _defaultKeepAliveHttps = false;
        private static boolean _defaultDemoDevice = false;
        private static int _defaultMaxColumns = 2;

        public final static boolean getDemoDevice() {
            return getInstance().getValueBoolean(DemoDevice, _defaultDemoDevice);
        }

        public final static boolean getKeepAliveHttps() {
            return getInstance().getValueBoolean(KeepAliveHttps, _defaultKeepAliveHttps);
        }

        public final static boolean isAutoUploadLogs() {
            return getInstance().getValueBoolean(ConfigSettings.KnownSettings.AutoUploadLogs, _defaultAutoUploadLogs);
        }

        /**
         * Tri-state: null means the key was never stored.
         */
        public final static Boolean isCrashReportingEnabled() {
            if (getInstance().hasSetting(KnownSettings.CrashReportsEnabled)) {
                return getInstance().getValueBoolean(KnownSettings.CrashReportsEnabled, false);
            }

            return null;
        }

        public final static boolean isSatelliteViewShownInLocationPicker() {
            boolean defaultSatelliteViewShown = false;

            return getInstance().getValueBoolean(
                    SatelliteViewShownInLocationPicker,
                    defaultSatelliteViewShown);
        }

        public final static void setAutoUploadLogs(boolean value) {
            getInstance().setValueBoolean(ConfigSettings.KnownSettings.AutoUploadLogs, value);
        }

        /**
         * Crashlytics collection is only changed when a non-null value is given.
         */
        public final static void setCrashReportingEnabled(Boolean value) {
            if (value == null) {
                getInstance().removeSetting(KnownSettings.CrashReportsEnabled);
            } else {
                getInstance().setValueBoolean(KnownSettings.CrashReportsEnabled,
                        value.booleanValue());

                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(value);
            }

        }

        public final static void setDemoDevice(boolean value) {
            getInstance().setValueBoolean(DemoDevice, value);
        }

        public final static void setKeepAliveHttps(boolean value) {
            getInstance().setValueBoolean(KeepAliveHttps, value);
        }

        public final static void setSatelliteViewShownInLocationPicker(boolean value) {
            getInstance().setValueBoolean(SatelliteViewShownInLocationPicker, value);
        }
    }

    /**
     * An inner class tied to its ConfigSettings instance, with a private constructor so only that
     * instance creates it.
     */
    public class ConfigSettingsChangedEventSupport
            extends EventListenerSupportBase<ConfigSettingsChangeListener, ConfigSettingChangedEventObject> {

        private ConfigSettingsChangedEventSupport() {
        }

        @Override
        public void fireEvent(
                ConfigSettingsChangeListener configSettingsChangeListener,
                ConfigSettingChangedEventObject valueChangedEventObject) {
            // A null listener entry is skipped instead of being called.
            if (configSettingsChangeListener != null) {
                configSettingsChangeListener.onConfigSettingChanged(valueChangedEventObject);
            }
        }
    }
}
