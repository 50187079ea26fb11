// Stand-in for Google Play services' Api (no Play services app on this host).
package com.google.android.gms.common.api;

/**
 * Names a Play services API a client is built with, such as LocationServices.API.
 */
public final class Api {
}
