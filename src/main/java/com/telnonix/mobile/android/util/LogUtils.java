/*
 * Builds log tags from class names and writes debug messages under them.
 */
package com.telnonix.mobile.android.util;

import android.util.Log;

/**
 * Log tags and debug logging shared by the app's classes.
 */
public class LogUtils {

    // Android refuses tags longer than 23 characters.
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // "ExpandableHeightGridView" has 24 characters and becomes "ExpandableHeightGridVie";
        // "StoreTabPageActivity", at 20 characters, is kept whole.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    /**
     * Callers often pass e.getLocalizedMessage(), which can be null; that is logged as "null".
     */
    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
