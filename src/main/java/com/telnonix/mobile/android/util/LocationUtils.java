/*
 * Formats distances and coordinates as display text; both methods are pure and keep no state.
 */
package com.telnonix.mobile.android.util;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * Text forms of distances and locations.
 */
public class LocationUtils {

    /**
     * Metres below 1 km ("350 m"), kilometres with one decimal above ("2.4 km").
     */
    public static String formatDistance(float metres) {
        if (metres < 1000) {
            // 350.4 m rounds to "350 m"; Math.round returns a long, which %d accepts.
            return String.format(Locale.getDefault(), "%d m", Math.round(metres));
        }
        // 2449 m becomes "2.4 km", using the decimal separator of the device locale.
        return String.format(Locale.getDefault(), "%.1f km", metres / 1000);
    }

    /**
     * "lat,lng", or "no location" when location is null.
     */
    public static String getLatLng(Context context, Location location) {
        if (location == null) {
            return "no location";
        }
        return location.getLatitude() + "," + location.getLongitude();
    }
}
