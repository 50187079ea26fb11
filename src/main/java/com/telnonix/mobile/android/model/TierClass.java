/*
 * Plain holder for a tier's type and name. It is filled from the tier object at sign-in and stored
 * through TierDB.
 */
package com.telnonix.mobile.android.model;

/**
 * One row of TierDB: the user's tier type and name.
 */
public class TierClass {

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
