/*
 * An empty ParseObject subclass. Registering it makes pointers to Agency rows come back typed as
 * Agency.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * An agency (the company a user works for); its retailers and labels point to it.
 */
@ParseClassName(Agency.CLASS_NAME)
public class Agency extends ParseObject {

    public static final String CLASS_NAME = "Agency";
}
