/*
 * Parse model of a branch's staff member. A static query lists a branch's staff sorted by first
 * name and runs in the background. The setters change only the local object, and a save must
 * follow before the server sees them.
 */
package com.telnonix.mobile.android.model;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * A member of a branch's staff, who can sign off a check-out.
 */
@ParseClassName(Staff.CLASS_NAME)
public class Staff extends ParseObject {

    public static final String CLASS_NAME = "Staff";

    /**
     * The branch's staff by first name.
     */
    public static ParseQuery<Staff> createStaffQuery(Branch branch) {
        ParseQuery<Staff> query = new ParseQuery<Staff>(Staff.class);
        query.whereEqualTo("branch", branch);
        // The order is ascending by firstName only, so two staff with the same first name are not
        // ordered by last name.
        query.addAscendingOrder("firstName");
        return query;
    }

    public static void findInBackground(FindCallback<Staff> callback, ParseQuery<Staff> query) {
        query.findInBackground(callback);
    }

    public String getFirstName() {
        return getString("firstName");
    }

    public String getLastName() {
        return getString("lastName");
    }

    public void setFirstName(String firstName) {
        put("firstName", firstName);
    }

    public void setLastName(String lastName) {
        put("lastName", lastName);
    }

    public void setBranch(Branch branch) {
        // This stores the branch as a pointer, which is the same key createStaffQuery filters on.
        put("branch", branch);
    }
}
