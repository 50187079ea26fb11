// Stand-in for Google Maps' BitmapDescriptor (no Play services app on this host).
package com.google.android.gms.maps.model;

/**
 * A marker's icon; the stand-in map draws no icons.
 */
public class BitmapDescriptor {
}
