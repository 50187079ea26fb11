/*
 * Parse subclass registered under the "ActivationType" class through CLASS_NAME, exposing only its
 * "Name" string field.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName(ActivationType.CLASS_NAME)
public class ActivationType extends ParseObject {

    public ActivationType() {
        super();
    }

    public static final String CLASS_NAME = "ActivationType";

    public String getName() {
        return getString("Name");
    }
}
