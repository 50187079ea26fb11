/*
 * A Parse model whose content comes from one of two keys: fileUrl for a link, or file for an
 * uploaded ParseFile. Either key may be null, so readers need to check both.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * A principal's marketing asset: a file given as a URL or as an uploaded file.
 */
@ParseClassName(PrincipleAsset.CLASS_NAME)
public class PrincipleAsset extends ParseObject {

    public static final String CLASS_NAME = "PrincipleAsset";

    public String getName() {
        return getString("Name");
    }

    /**
     * "JPEG" or "PNG" for images.
     */
    public String getFileType() {
        return getString("fileType");
    }

    public String getFileUrl() {
        return getString("fileUrl");
    }

    public ParseFile getFile() {
        // Returns a ParseFile handle, or null when the key is unset.
        return getParseFile("file");
    }
}
