/*
 * Parse user subclass that is registered under the built-in user class, so fetched users come back
 * as this type.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseUser;

/**
 * The app's user (Parse class _User), as the "user" pointers of the models return it.
 */
@ParseClassName(User.CLASS_NAME)
public class User extends ParseUser {

    /**
     * "_User" is the class name Parse reserves for its built-in users.
     */
    public static final String CLASS_NAME = "_User";
}
