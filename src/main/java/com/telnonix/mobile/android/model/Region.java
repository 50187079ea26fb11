/*
 * Parse model of the Region class, with no fields of its own, registered under CLASS_NAME.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The region a branch belongs to.
 */
@ParseClassName(Region.CLASS_NAME)
public class Region extends ParseObject {

    public static final String CLASS_NAME = "Region";
}
