/*
 * A Parse model for documents, with a getter for the file name and a soft-delete flag.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A document filed for a branch.
 */
@ParseClassName(Document.CLASS_NAME)
public class Document extends ParseObject {

    public static final String CLASS_NAME = "Document";

    public String getFileName() {
        // Returns null when the row has no fileName.
        return getString("fileName");
    }

    /**
     * Marks the document deleted; the row stays. The caller saves it.
     */
    public void setDeleted() {
        // Sets the flag locally only; nothing reaches the server until the save.
        put("deleted", true);
    }
}
