// Stand-in for Google Play services' ConnectionResult (no Play services app on this host).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The outcome of connecting to Play services; the stand-in always connects, so it only names
 * SUCCESS.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The stand-in offers no resolution activity. */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Does nothing; the real one starts the resolution's intent when there is one.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
