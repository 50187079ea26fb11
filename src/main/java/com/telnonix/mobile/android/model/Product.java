/*
 * A Parse model. getName reads "Name", and getPrinciple casts the "principle" pointer, which stays
 * unfetched unless the query included it.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A principal's product.
 */
@ParseClassName(Product.CLASS_NAME)
public class Product extends ParseObject {

    public static final String CLASS_NAME = "Product";

    public String getName() {
        return getString("Name");
    }

    public Principle getPrinciple() {
        return (Principle) get("principle");
    }
}
