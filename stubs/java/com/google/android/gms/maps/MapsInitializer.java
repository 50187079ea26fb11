// Stand-in for Google Maps' MapsInitializer (no Play services app on this host).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the maps classes; the stand-in needs nothing readied.
 */
public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
