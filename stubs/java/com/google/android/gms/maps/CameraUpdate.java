// Stand-in for Google Maps' CameraUpdate (no Play services app on this host).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Where the camera goes: onto bounds with a padding in pixels, or onto a target at a zoom level.
 */
public class CameraUpdate {

    /** Set for a move onto bounds, else null. */
    public final LatLngBounds bounds;
    /**
     * Unlike Google Maps' opaque CameraUpdate, this stub exposes its fields.
     */
    public final int padding;
    /** Set for a move onto a target, else null. */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
    }
}
