/*
 * A Parse model for notifications. Its query includes the type and promotion, so their fields are
 * ready without another fetch, and getUri builds a "twoway" URI from the objectId.
 */
package com.telnonix.mobile.android.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

/**
 * A message pushed to a user; the push payload carries its objectId.
 */
@ParseClassName(Notification.CLASS_NAME)
public class Notification extends ParseObject {

    public static final String CLASS_NAME = "Notification";

    /**
     * Always asks the server; the type and promotion come with the notification.
     */
    public static ParseQuery<Notification> createQueryWithoutCache() {
        // Callers add their own constraints; as built, the query matches every Notification.
        ParseQuery<Notification> query = new ParseQuery<Notification>(Notification.class);
        query.include("type");
        query.include("promotion");
        return query;
    }

    public NotificationType getType() {
        return (NotificationType) get("type");
    }

    public Promotion getPromotion() {
        return (Promotion) get("promotion");
    }

    public String getName() {
        // The key is the capitalised "Name", as in the other models here.
        return getString("Name");
    }

    public String getMessage() {
        return getString("message");
    }

    public void setReceivedAt(Date receivedAt) {
        // Sets the value locally only; the caller saves it.
        put("receivedAt", receivedAt);
    }

    /**
     * Builds scheme "twoway" with path "notification/<objectId>".
     */
    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("twoway");
        // For example, objectId "abc123" gives the path "notification/abc123". Before the row is
        // saved, getObjectId is null and the path ends in "null".
        builder.path("notification/" + getObjectId());
        return builder.build();
    }
}
