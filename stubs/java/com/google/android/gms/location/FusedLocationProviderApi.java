// Stand-in for Google Play services' FusedLocationProviderApi (no Play services app on this host).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Reads the device's own last known location from Android's LocationManager.
 */
public class FusedLocationProviderApi {

    /**
     * The last known GPS location, else the network one, else the passive one; null when there is
     * none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        // Works whether or not the client is connected; the real call requires a connected client.
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
