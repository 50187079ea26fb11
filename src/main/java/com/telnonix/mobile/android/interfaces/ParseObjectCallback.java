/*
 * Single-object form of ParseObjectArrayCallbackListener: the success method receives one
 * ParseObject and the error method receives the ParseException.
 */
package com.telnonix.mobile.android.interfaces;

import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * The response is the one object a cloud function returned.
 */
public interface ParseObjectCallback {
    void onParseAsyncTaskComplete(ParseObject response);
    void onParseAsyncTaskError(ParseException error);
}
