/*
 * Receives an asynchronous Parse task's result as nested string-keyed map lists, or its
 * ParseException.
 */
package com.telnonix.mobile.android.interfaces;

import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;

public interface ParseArrayCallbackListener {
    void onParseAsyncTaskComplete(List<HashMap<String, List<HashMap<String, Object>>>> response);
    void onParseAsyncTaskError(ParseException error);
}
