// Stand-in for Google Play services' LocationServices (no Play services app on this host).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location service.
 */
public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
