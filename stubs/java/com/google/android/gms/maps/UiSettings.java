// Stand-in for Google Maps' UiSettings (no Play services app on this host).
package com.google.android.gms.maps;

/**
 * The map's controls and gestures; the stand-in map has none, so the settings are ignored.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
