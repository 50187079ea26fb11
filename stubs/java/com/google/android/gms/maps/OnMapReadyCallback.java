// Stand-in for Google Maps' OnMapReadyCallback (no Play services app on this host).
package com.google.android.gms.maps;

/**
 * Receives the map of a MapView once it is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
