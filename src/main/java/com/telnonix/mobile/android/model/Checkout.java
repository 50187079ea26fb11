/*
 * Parse subclass for "Checkout" records, with setters for the fields written when a checkout is
 * recorded. Both query builders fetch the current user's newest checkout at one branch by sorting
 * on createdAt, newest first, with a limit of 1. createQuery also includes the createdBy and
 * branch pointers so they return fetched; createLightQuery returns them as bare pointers.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName(Checkout.CLASS_NAME)
public class Checkout extends ParseObject {
    public Checkout() {
        super();
    }
    public static final String CLASS_NAME = "Checkout";

    public Branch getBranch() {
        return (Branch) get("branch");
    }

    public ParseUser getCreatedBy() {
        return getParseUser("createdBy");
    }

    public ParseGeoPoint getGeoLocation() {
        return getParseGeoPoint("geoLocation");
    }

    public void setBranch(Branch branch) {
        put("branch", branch);
    }

    public void setStaff(Staff staff) {
        put("staff", staff);
    }

    public void setSignature(ParseFile signature) {
        put("signOffSignature", signature);
    }

    public void setSignOffType(int signOffType) {
        put("signOffType", signOffType);
    }

    public void setCreatedBy(ParseUser createdBy) {
        put("createdBy", createdBy);
    }

    public void setGeoLocation(ParseGeoPoint geoPoint) {
        put("geoLocation", geoPoint);
    }

    public static ParseQuery<Checkout> createQuery(Branch branch) {
        ParseQuery<Checkout> query = new ParseQuery<Checkout>(Checkout.class);
        // Included so getCreatedBy and getBranch return fetched objects instead of pointers with
        // only an ID.
        query.include("createdBy");
        query.include("branch");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereEqualTo("branch", branch);
        query.addDescendingOrder("createdAt");
        query.setLimit(1);
        return query;
    }

    /**
     * Same record as createQuery, found without fetching the related user and branch.
     */
    public static ParseQuery<Checkout> createLightQuery(Branch branch) {
        ParseQuery<Checkout> query = new ParseQuery<Checkout>(Checkout.class);
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereEqualTo("branch", branch);
        query.addDescendingOrder("createdAt");
        query.setLimit(1);
        return query;
    }
}
