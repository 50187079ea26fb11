/*
 * Reads and writes the store code in the default shared preferences under a single key, so every
 * caller shares one value.
 */
package com.telnonix.mobile.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's shared preferences.
 */
public class SharedPreferencesUtils {

    private static final String KEY_STORE_CODE = "storeCode";

    /**
     * The saved consultant store code, or "" when none is saved.
     */
    public static String getStoreCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STORE_CODE, "");
    }

    public static void saveStoreCode(Context context, String storeCode) {
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getStoreCode already sees the new code.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_STORE_CODE, storeCode).apply();
    }
}
