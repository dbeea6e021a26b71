package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;

/**
 * Test host for the reference update classes: the business layer's own application base, which
 * gives them the global context and the data directory, without the self-service start-up.
 */
public class RefDataTestApplication extends ApplicationBase {
    @Override
    public String getAssetImagesPath() {
        return "images";
    }

    @Override
    public Class<?> getDrawableResourcesClass() {
        return null;
    }

    @Override
    public int getSmallNotificationIcon() {
        return 0;
    }
}
