package com.renvaro.services;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test double for Google Play services' security provider update, which Robolectric has no Play
 * services for: it reports the provider as up to date, as a device with current Play services
 * does.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller {
    @Implementation
    public static void installIfNeeded(Context context) {
    }
}
