/*
 * Parse model of the Retailer class that reads its name and logo straight from the object's stored
 * keys.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A retail chain; its branches are the stores visited. Belongs to an agency.
 */
@ParseClassName(Retailer.CLASS_NAME)
public class Retailer extends ParseObject {

    public static final String CLASS_NAME = "Retailer";

    public String getName() {
        // The key is the capitalised "Name", while the logo key below is lowercase "thumbnail";
        // Parse keys are case-sensitive.
        return getString("Name");
    }

    /**
     * URL of the retailer's logo.
     */
    public String getThumbnail() {
        return getString("thumbnail");
    }
}
