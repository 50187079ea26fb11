// Stand-in for Crashlytics Answers' SearchEvent (the analytics service is not served here).
package com.crashlytics.android.answers;

/**
 * A search: its query text.
 */
public class SearchEvent {

    private String mQuery;

    public SearchEvent putQuery(String query) {
        // Kept as is; the real one drops null.
        mQuery = query;
        return this;
    }

    @Override
    public String toString() {
        return "search{query=" + mQuery + "}";
    }
}
