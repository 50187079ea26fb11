/*
 * Parse model of the Ticket class, with no fields of its own, registered under CLASS_NAME.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The ticket raised from an iSpy report, with its status and status comments.
 */
@ParseClassName(Ticket.CLASS_NAME)
public class Ticket extends ParseObject {

    public static final String CLASS_NAME = "Ticket";
}
