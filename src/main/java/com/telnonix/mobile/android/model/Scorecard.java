/*
 * Parse model of the Scorecard class. It pulls a scorecard's objectId out of an app Uri and loads
 * that scorecard from the server together with its principle, so callers can read the name and
 * principle without another fetch.
 */
package com.telnonix.mobile.android.model;

import android.net.Uri;

import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * A survey (scorecard) of a principal that users fill in at branches.
 */
@ParseClassName(Scorecard.CLASS_NAME)
public class Scorecard extends ParseObject {

    public static final String CLASS_NAME = "Scorecard";

    /**
     * Accepts only the path "scorecard/<objectId>"; any other shape throws.
     */
    public static String getScorecardId(Uri uri) {
        List<String> paths = uri.getPathSegments();
        // Example: "twoway:/scorecard/abc" gives the segments ["scorecard", "abc"] and returns
        // "abc". "/scorecard/abc/x" has three segments and "/branch/abc" has the wrong first
        // segment, so both throw.
        if (paths.size() != 2 || !"scorecard".equals(paths.get(0))) {
            throw new RuntimeException("Invalid URI for scorecard: " + uri);
        }
        return paths.get(1);
    }

    /**
     * From the server, with its principal; no row gives OBJECT_NOT_FOUND.
     */
    public static void getInBackground(String objectId, GetCallback<Scorecard> callback) {
        ParseQuery<Scorecard> query = new ParseQuery<Scorecard>(Scorecard.class);
        // Including the "principle" pointer loads that object in the same request, so getPrinciple
        // returns it with its data instead of an empty pointer.
        query.include("principle");
        query.getInBackground(objectId, callback);
    }

    public String getName() {
        return getString("Name");
    }

    public Principle getPrinciple() {
        return (Principle) get("principle");
    }
}
