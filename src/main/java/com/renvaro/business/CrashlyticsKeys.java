/*
 * Holds three key-name string constants; the private constructor stops instantiation.
 */
package com.renvaro.business;

public class CrashlyticsKeys {
    public static final String KEY_DISCOVERY_URL = "DISCOVERY_URL";
    public static final String KEY_LAST_FORM_NAME = "LAST_FORM_NAME";
    public static final String KEY_LAST_FORM_VERSION = "LAST_FORM_VERSION";

    private CrashlyticsKeys() {
    }
}
