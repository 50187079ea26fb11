/*
 * A Parse model whose only getter returns categoryName. It returns null when the key is unset, and
 * the row must be fetched before the getter is read.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The category of a call-to-action ticket.
 */
@ParseClassName(CallToActionCategory.CLASS_NAME)
public class CallToActionCategory extends ParseObject {

    public static final String CLASS_NAME = "CallToActionCategory";

    public String getCategoryName() {
        return getString("categoryName");
    }
}
