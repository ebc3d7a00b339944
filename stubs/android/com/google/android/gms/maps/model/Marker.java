package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: a marker placed on the stand-in map. */
public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
