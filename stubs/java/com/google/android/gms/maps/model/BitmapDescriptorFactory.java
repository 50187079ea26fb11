// Stand-in for Google Maps' BitmapDescriptorFactory (no Play services app on this host).
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_BLUE = 240f;

    /**
     * Ignores hue, unlike Google Maps.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
