package com.renvaro.business.config;

/**
 * Translates the device settings fetched from the server into local settings
 * (see ConfigSettings.getSettingsFromServer).
 */
public interface IServerSettingsTranslator {
    /**
     * @return false to skip the server setting altogether
     */
    boolean isServerKeyAccepted(String serverKey);

    /**
     * @return The local key for the server key, or null to keep the server key
     */
    String getLocalKeyFromServerKey(String serverKey);

    /**
     * @return true when the translator has dealt with the value itself, so it is not stored
     */
    boolean handleValueLocally(String localKey, String value, ConfigSettings configSettings);

    /**
     * @return The local value for the server value, or null to keep the server value
     */
    String getLocalValueFromServerValue(String localKey, String serverValue);
}
