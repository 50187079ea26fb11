/*
 * A Parse model exposing only the capitalised "Name" key. Notification's query includes the type,
 * so getName works on a notification's type without a separate fetch.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * The kind of a notification; its name (e.g. "TYPE_PROMOTION_NOTIFICATION") picks the screen
 * the notification opens.
 */
@ParseClassName(NotificationType.CLASS_NAME)
public class NotificationType extends ParseObject {

    public static final String CLASS_NAME = "NotificationType";

    public String getName() {
        return getString("Name");
    }
}
