/*
 * Receives an asynchronous Parse task's result as ParseObject lists keyed by string, or its
 * ParseException.
 */
package com.telnonix.mobile.android.interfaces;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;

public interface ParseObjectCallbackListener {
    void onParseAsyncTaskComplete(HashMap<String, List<ParseObject>> response);
    void onParseAsyncTaskError(ParseException error);
}
