/*
 * Static helpers that log analytics events through the Crashlytics Answers singleton: content
 * views by type and name, and searches by query.
 */
package com.telnonix.mobile.android.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;

public class FabricTracking {

    public static void logContentView(String contentType, String contentName) {
        // The content type is also sent as the content ID, so every name under one type shares
        // that ID.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(contentName)
                .putContentType(contentType)
                .putContentId(contentType));
    }

    public static void logSearch(String searchTerm) {
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(searchTerm));
    }
}
