/*
 * Takes one snapshot when it is constructed and never updates it, so later calls all read that
 * single Location.
 */
package com.dorbevik.calls.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known fix, the newest of its enabled providers. Without the location
 * permission there is no fix.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest timestamp: given fixes at times 1000 and 5000,
                // the one at 5000 wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only after canGetLocation returns true, since without a fix there is no location to
     * read.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
