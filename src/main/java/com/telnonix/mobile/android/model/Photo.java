/*
 * getLocation returns a ParseFile handle, or null when unset. The Photo row must be fetched first,
 * and the caller loads the file's data or URL itself.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * A photo taken in a store; the image file is under "location".
 */
@ParseClassName(Photo.CLASS_NAME)
public class Photo extends ParseObject {

    public static final String CLASS_NAME = "Photo";

    public ParseFile getLocation() {
        return getParseFile("location");
    }
}
