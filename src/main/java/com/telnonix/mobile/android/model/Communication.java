/*
 * Query helpers and a photo accessor for Communication rows. createQuery builds a query filtered
 * by creator, callers may add further constraints, and findInBackground then runs it with their
 * callback.
 */
package com.telnonix.mobile.android.model;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A communication (a report with photos) a user sent from a store.
 */
@ParseClassName(Communication.CLASS_NAME)
public class Communication extends ParseObject {

    public static final String CLASS_NAME = "Communication";

    public static ParseQuery<Communication> createQuery(ParseUser user) {
        // Filters only by creator; no order or limit is set here.
        ParseQuery<Communication> query = new ParseQuery<Communication>(Communication.class);
        query.whereEqualTo("createdBy", user);
        return query;
    }

    public static void findInBackground(FindCallback<Communication> callback, ParseQuery<Communication> query) {
        query.findInBackground(callback);
    }

    /**
     * An empty list when there are no photos.
     */
    public List<Photo> getPhotos() {
        List<Photo> photos = getList("photos");
        // Never returns null, so callers can iterate without a check. The new list is not stored
        // on the object, so adding to it changes nothing that will be saved.
        return photos != null ? photos : new ArrayList<Photo>();
    }
}
