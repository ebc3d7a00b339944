package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: the map toolbar switch. */
public final class UiSettings {
    private boolean mapToolbarEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
