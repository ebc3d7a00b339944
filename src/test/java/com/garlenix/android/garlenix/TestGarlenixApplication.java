package com.garlenix.android.garlenix;

import com.facebook.soloader.SoLoader;

import java.io.IOException;

import stubs.server.ApiServer;

/**
 * Robolectric's application: the API server stand-in runs wherever the app does (a test that
 * stopped it gets it back with the next test's application), and SoLoader, which has no native
 * library folder here, runs in test mode before Fresco is initialised.
 */
public class TestGarlenixApplication extends GarlenixApplication {

    @Override
    public void onCreate() {
        try {
            ApiServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("The API server stand-in did not start", e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
