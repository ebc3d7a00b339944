/*
 * Follows the device's position for the app, but only if fine or coarse location permission is
 * held when the object is built. The constructor registers this object with each provider enabled
 * at that moment, at most one update per minute and 100 m. Each update only calls the notifier, so
 * callers must then read the position through getLastBestLocation, which picks the newest fix by
 * timestamp across all providers. destroy() must be called to stop the updates that the
 * constructor registered.
 */
package com.garlenix.android.garlenix.manager.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device's position while location permission is granted: gives the newest last
 * known fix and tells its PositionChangeNotifier when the position changes.
 */
public class GarlenixLocationManager implements LocationListener {

    /**
     * Minimum time between updates in milliseconds, passed to requestLocationUpdates: 60000 ms is
     * one minute.
     */
    private static final long MIN_UPDATE_MILLIS = 60000;
    private static final float MIN_UPDATE_METERS = 100;

    /**
     * The callback carries no Location; a listener that needs the new position calls
     * getLastBestLocation.
     */
    public interface PositionChangeNotifier {
        void positionHasChanged();
    }

    private final Context context;
    private final PositionChangeNotifier notifier;
    private final LocationManager locationManager;

    public GarlenixLocationManager(Context context, PositionChangeNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Permission is checked only here, so if it is granted after construction, no updates are
        // ever registered for this instance.
        if (hasPermission()) {
            // getProviders(true) lists only the providers enabled now; a provider switched on
            // later is not registered.
            for (String provider : locationManager.getProviders(true)) {
                try {
                    // Each provider has its own try, so one provider that throws does not stop
                    // registration of the rest.
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_MILLIS, MIN_UPDATE_METERS, this);
                } catch (SecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasPermission() {
        // Either permission is enough; coarse alone passes.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return the newest last known fix of all providers, or null without one or without
     * permission
     */
    public Location getLastBestLocation() {
        if (!hasPermission()) {
            return null;
        }
        Location best = null;
        // getAllProviders includes disabled providers, so their last fixes are considered too.
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Only the timestamp decides, not accuracy: a GPS fix at time 1000 loses to a
                // network fix at time 2000. On equal times, the provider listed first is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    public void destroy() {
        // This undoes only the registration; getLastBestLocation still works afterwards.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new Location is not passed on.
        notifier.positionHasChanged();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
