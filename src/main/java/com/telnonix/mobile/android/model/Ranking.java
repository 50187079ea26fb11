/*
 * A Parse model for ranking rows, with a query helper that picks its source by connectivity.
 * Online it reads the server; offline it reads the local datastore, which holds only rows pinned
 * earlier. A row links to its user through a string userId.
 */
package com.telnonix.mobile.android.model;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;

/**
 * A user's place in the agency's ranking, with the user's name and photo URL copied in.
 */
@ParseClassName(Ranking.CLASS_NAME)
public class Ranking extends ParseObject {

    public static final String CLASS_NAME = "Ranking";

    /**
     * The user's rankings, newest first; offline, those in the local datastore.
     */
    public static void findInBackground(FindCallback<Ranking> callback, ParseUser user, Context context) {
        ParseQuery<Ranking> query = new ParseQuery<Ranking>(Ranking.class);
        // userId is a string key, so the filter uses the user's objectId string.
        query.whereEqualTo("userId", user.getObjectId());
        query.addDescendingOrder("createdAt");
        // Connectivity is checked once, when the query is built; a network change during the find
        // does not switch the source.
        if (!AppStatus.getInstance(context).isOnline()) {
            // This needs the local datastore that FieldSalesApplication enables. Nothing in this
            // class pins rows, so offline results are only whatever was pinned earlier.
            query.fromLocalDatastore();
        }
        query.findInBackground(callback);
    }

    public Number getRank() {
        // rank and score are Numbers whose concrete type depends on the stored value.
        return getNumber("rank");
    }

    public Number getScore() {
        return getNumber("score");
    }

    public String getUsername() {
        return getString("username");
    }

    /**
     * URL of the user's photo.
     */
    public String getProfilePhoto() {
        return getString("profilePhoto");
    }

    public String getUserId() {
        return getString("userId");
    }
}
