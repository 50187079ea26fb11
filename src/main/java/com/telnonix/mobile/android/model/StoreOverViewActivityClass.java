/*
 * Immutable value for one activity feed entry. Its four fields are set once in the constructor and
 * only read through the getters afterwards.
 */
package com.telnonix.mobile.android.model;

import java.util.Date;

/**
 * One entry of a store's recent activity feed (cloud function getBranchActivity).
 */
public class StoreOverViewActivityClass {

    private final Date timeStamp;
    private final String object;
    private final String title;
    private final String type;

    /**
     * The arguments are not checked, so a null is stored and later returned as given.
     */
    public StoreOverViewActivityClass(Date timeStamp, String object, String title, String type) {
        this.timeStamp = timeStamp;
        this.object = object;
        this.title = title;
        this.type = type;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public String getObject() {
        return object;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
