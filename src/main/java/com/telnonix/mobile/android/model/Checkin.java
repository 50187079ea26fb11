/*
 * Parse model for check-ins. The setters fill in the branch, creator and location of a new row
 * before the caller saves it, and createLightQuery finds the latest check-in.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * A user's check-in at a branch.
 */
@ParseClassName(Checkin.CLASS_NAME)
public class Checkin extends ParseObject {

    public static final String CLASS_NAME = "Checkin";

    public void setBranch(Branch branch) {
        put("branch", branch);
    }

    public void setCreatedBy(ParseUser createdBy) {
        put("createdBy", createdBy);
    }

    public void setGeoLocation(ParseGeoPoint geoPoint) {
        put("geoLocation", geoPoint);
    }

    /**
     * The current user's most recent check-in at this branch, pointers unfetched (as
     * Checkout.createLightQuery).
     */
    public static ParseQuery<Checkin> createLightQuery(Branch branch) {
        ParseQuery<Checkin> query = new ParseQuery<Checkin>(Checkin.class);
        // The current user is read when the query is built, not when it runs.
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereEqualTo("branch", branch);
        // Sorting newest first and then limiting to 1 makes the query yield at most the single
        // latest check-in. Without the sort, the limit would pick an arbitrary one.
        query.addDescendingOrder("createdAt");
        query.setLimit(1);
        return query;
    }
}
