/*
 * A Parse model with two string getters, for "Name" and "thumbnail". Both return null when unset,
 * and the row must be fetched first, for example when it is reached through Product.getPrinciple.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A principal (brand owner) whose products the agency promotes.
 */
@ParseClassName(Principle.CLASS_NAME)
public class Principle extends ParseObject {

    public static final String CLASS_NAME = "Principle";

    public String getName() {
        return getString("Name");
    }

    /**
     * URL of the principal's logo.
     */
    public String getThumbnail() {
        return getString("thumbnail");
    }
}
