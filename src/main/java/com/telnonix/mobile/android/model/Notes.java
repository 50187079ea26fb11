/*
 * A Parse model for notes. The setters build a new note (branch, creator, text), the getters read
 * it back, and setDeleted marks it removed.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * A note a user wrote about a branch.
 */
@ParseClassName(Notes.CLASS_NAME)
public class Notes extends ParseObject {

    public static final String CLASS_NAME = "Notes";

    public void setBranch(Branch branch) {
        put("branch", branch);
    }

    public void setCreateBy(ParseUser user) {
        // Writes the key "createdBy", the same key getCreateBy reads, even though the method name
        // is shorter.
        put("createdBy", user);
    }

    public ParseUser getCreateBy() {
        // Returns null when the key is unset. The user's own fields must be fetched before they
        // are read.
        return getParseUser("createdBy");
    }

    public String getDescription() {
        return getString("description");
    }

    public void setDescription(String description) {
        put("description", description);
    }

    /**
     * Marks the note deleted; the row stays. The caller saves it.
     */
    public void setDeleted() {
        put("deleted", true);
    }
}
