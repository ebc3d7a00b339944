package com.garlenix.android.garlenix;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application: SoLoader has no native library folder here, so it runs in test mode
 * before Fresco is initialised.
 */
public class TestGarlenixApplication extends GarlenixApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
