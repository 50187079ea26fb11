// Stand-in for Google Play services' GooglePlayServicesUtil (no Play services app on this host).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability of Play services: the stand-in services are always available.
 */
public class GooglePlayServicesUtil {

    /**
     * The context is ignored; the real check inspects the installed Play services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** There is never an error to resolve, so there is no dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
