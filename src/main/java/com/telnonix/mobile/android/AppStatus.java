/*
 * Every getInstance call builds a new AppStatus, and nothing is cached. An instance holds only an
 * application context, so it is cheap to create from any component and cannot keep an Activity
 * alive.
 */
package com.telnonix.mobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online: callers read from the server when it is, and from their
 * local pins when it is not.
 */
public class AppStatus {

    /**
     * This is always an application context, set by getInstance, so the object may outlive
     * whichever component asked for it.
     */
    private final Context context;

    private AppStatus(Context context) {
        this.context = context;
    }

    /**
     * Keeps only the application context, so passing an Activity does not hold it.
     */
    public static AppStatus getInstance(Context context) {
        return new AppStatus(context.getApplicationContext());
    }

    /**
     * True when the active network is connected; asked afresh on every call.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline here.
        return info != null && info.isConnected();
    }
}
