package com.garlenix.android.garlenix.custom.adapter;

/**
 * Something shown through an image that is served at three resolutions.
 */
public interface ImageRepresentative {

    enum ImageResolution {LOW, MID, HIGH}

    String getHighResImageUrl();

    String getMidResImageUrl();

    String getLowResImageUrl();
}
