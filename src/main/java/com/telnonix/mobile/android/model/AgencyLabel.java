/*
 * Parse subclass for "AgencyLabel" records, each exposing a label and a replaceTarget string.
 * findInBackground builds a query for labels with scope "app" that belong to the current user's
 * agency. When AppStatus reports the device offline, the query reads from a named local pin
 * instead. The result reaches the caller through a callback that forwards the first list only.
 */
package com.telnonix.mobile.android.model;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;

import java.util.List;

@ParseClassName(AgencyLabel.CLASS_NAME)
public class AgencyLabel extends ParseObject {

    public static final String CLASS_NAME = "AgencyLabel";

    private static ParseQuery<AgencyLabel> createQuery() {
        ParseQuery<AgencyLabel> query = new ParseQuery<AgencyLabel>(AgencyLabel.class);
        // Reads the agency from the current user, so a user must be logged in before the query is
        // built.
        query.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
        query.whereEqualTo("scope", "app");
        return query;
    }

    public static void findInBackground(String pinName, Context context, final FindCallback<AgencyLabel> callback) {
        ParseQuery<AgencyLabel> query = AgencyLabel.createQuery();
        // Offline, the same agency and scope constraints run against the pinned objects instead of
        // the server.
        if(!AppStatus.getInstance(context).isOnline()) {
            query.fromPin(pinName);
        }
        query.findInBackground(new AgencyLabelFindCallback() {
            @Override
            protected void doneOnce(List<AgencyLabel> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    //Public Functions
    public String getLabel() {
        return getString("label");
    }

    public String getReplaceTarget() {
        return getString("replaceTarget");
    }

    /**
     * Passes on the first list once and ignores every call after it. A null list passes its
     * error on.
     */
    private abstract static class AgencyLabelFindCallback implements FindCallback<AgencyLabel> {

        /**
         * Override this function with the code you want to run after the find is complete.
         */
        protected abstract void doneOnce(List<AgencyLabel> objects, ParseException e);

        /**
         * Set only when a non-null list arrives, so each error call still reaches doneOnce until a
         * list comes in.
         */
        private boolean calledCallback = false;

        @Override
        public void done(List<AgencyLabel> labels, ParseException e) {
            if (!calledCallback) {
                if (labels != null) {
                    calledCallback = true;
                    doneOnce(labels, null);
                } else {
                    doneOnce(null, e);
                }
            }
        }
    }
}
