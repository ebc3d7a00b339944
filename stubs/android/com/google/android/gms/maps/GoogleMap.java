/*
 * Writes each marker and camera move as text into a TextView panel instead of drawing a map;
 * animateCamera jumps at once like moveCamera, where Google Maps animates.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Maps' GoogleMap. It renders no tiles: its view is a text panel that lists
 * the markers placed and where the camera points.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextView panel;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom = 2;

    GoogleMap(TextView panel) {
        this.panel = panel;
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void applyCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        redraw();
    }

    private void redraw() {
        StringBuilder text = new StringBuilder("Map");
        for (Marker marker : markers) {
            text.append(String.format(Locale.US, "\nMarker %.5f, %.5f",
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        if (cameraTarget != null) {
            text.append(String.format(Locale.US, "\nCamera %.5f, %.5f zoom %.0f",
                    cameraTarget.latitude, cameraTarget.longitude, zoom));
        }
        panel.setText(text);
    }
}
