/*
 * Callers implement both methods. onParseAsyncTaskComplete receives the objects on success, and
 * onParseAsyncTaskError receives the ParseException on failure.
 */
package com.telnonix.mobile.android.interfaces;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * The response is the list of objects a cloud function returned.
 */
public interface ParseObjectArrayCallbackListener {
    void onParseAsyncTaskComplete(List<ParseObject> response);
    void onParseAsyncTaskError(ParseException error);
}
