// Stand-in for Crashlytics Answers (not served here): logs events to the Android log, sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * The analytics recorder: writes each event to the Android log under the tag "Answers".
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        // Ready without setup; the real one is the kit registered with Fabric.
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logSearch(SearchEvent event) {
        Log.i(TAG, event.toString());
    }
}
