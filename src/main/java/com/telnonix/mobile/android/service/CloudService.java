/*
 * Wraps calls to server functions made through the Parse SDK's
 * ParseCloud.callFunctionInBackground. Each method packs its arguments into a HashMap of named
 * parameters, starts the call and returns at once. When the reply arrives, the callback hands the
 * decoded result to the caller's listener; on failure it prints the stack trace and passes the
 * ParseException to the listener's error method. The methods share no state, so they can be called
 * in any order. The generic type of each FunctionCallback decides how the reply is cast, so it
 * must match what that server function returns.
 */
package com.telnonix.mobile.android.service;

import android.content.Context;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.interfaces.ParseArrayCallbackListener;
import com.telnonix.mobile.android.interfaces.ParseObjectArrayCallbackListener;
import com.telnonix.mobile.android.interfaces.ParseObjectCallback;
import com.telnonix.mobile.android.interfaces.ParseObjectCallbackListener;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CloudService {

    /**
     * storeId is sent as storeCode. The result is a list of maps whose values are lists of maps.
     */
    public static void getApplications(Context context, final ParseArrayCallbackListener listener, final String storeId, final int skipAmount, final String userId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("storeCode", storeId);
        map.put("userId", userId);
        // The offset is sent as a decimal string rather than a number; for example, skipAmount 20
        // goes out as "20".
        map.put("skip", String.valueOf(skipAmount));

        ParseCloud.callFunctionInBackground("getApplications", map, new FunctionCallback<List<HashMap<String, List<HashMap<String, Object>>>>>() {
            public void done(List<HashMap<String, List<HashMap<String, Object>>>> object, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(object);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                    // The failure log names the store and offset joined by an underscore; for
                    // example, store S1 at offset 20 logs "Fail Network: S1_20".
                    Log.d("APPLICATION", "Fail Network: " + storeId + "_" + skipAmount);
                }
            }
        });
    }

    /**
     * Fetches one page of service calls for userId. The listener gets the reply as a list of
     * ParseObjects.
     */
    public static void getServiceCalls(Context context, final ParseObjectArrayCallbackListener listener,
           String userId, boolean filter,int skipAmount) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        // filter goes out as a boolean under isOpen, while skip goes out as a string, so the two
        // paging and filter parameters differ in type.
        map.put("isOpen", filter);
        map.put("skip", String.valueOf(skipAmount));

        ParseCloud.callFunctionInBackground("getServiceCalls", map, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(object);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                    Log.d("SERVICE CALLS", "Fail Network: " + userId+ "_" + skipAmount);
                }
            }
        });
    }

    /**
     * Sends the service call id and the arrival Date to the checkIn function. The reply is handled
     * as a list of objects, as in getServiceCalls.
     */
    public static void checkIn(Context context, final ParseObjectArrayCallbackListener listener,
                                       String serviceCallId, Date currentDate) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("serviceCallId", serviceCallId);
        // The arrival time is passed as a Date object, unlike applicationAuditTrail, which formats
        // its time into a string itself.
        map.put("arrivedAt", currentDate);

        ParseCloud.callFunctionInBackground("checkIn", map, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(object);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                    // Unlike the other failure logs, this one carries no id or offset.
                    Log.d("CHECKIN", "Fail Network: ");
                }
            }
        });
    }

    /**
     * Sends the notes, distance and both meter readings for one service call; the doubles go out
     * as numbers. The listener receives the single ParseObject the function returns, not a list.
     */
    public static void updateServiceCall(Context context, final ParseObjectCallback listener,
                                       String serviceCallId,String hotlineNotes, double kmTravelled, double blackAndWhiteMeterReading,
                                         double colorMeterReading,String partsUsed, String partsRequested ) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("serviceCallId", serviceCallId);
        map.put("hotlineNotes", hotlineNotes);
        map.put("kmTravelled", kmTravelled);
        map.put("blackAndWhiteMeterReading", blackAndWhiteMeterReading);
        map.put("colorMeterReading", colorMeterReading);

        // The parts fields are included only when non-empty, so an empty string leaves the key out
        // of the request instead of sending "". partsRequested may be null, but partsUsed is
        // dereferenced directly and must be non-null.
        if(!partsUsed.isEmpty()){
            map.put("partsUsed", partsUsed);
        }
        if(partsRequested != null && !partsRequested.isEmpty()){
            map.put("partsRequested", partsRequested);
        }

        ParseCloud.callFunctionInBackground("updateServiceCall", map, new FunctionCallback<ParseObject>() {
            public void done(ParseObject results, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(results);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                }
            }
        });
    }

    /**
     * Searches applications by idNumber, scoped by the store code read from shared preferences
     * through context and sent as consultantCode. The reply is a map from name to a list of
     * ParseObjects, the same shape that getApplicationById returns.
     */
    public static void getFilterApplications(Context context, final ParseObjectCallbackListener listener, final String idNumber) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("consultantCode", SharedPreferencesUtils.getStoreCode(context));
        map.put("searchString", idNumber);

        ParseCloud.callFunctionInBackground("getFilterApplicationsForApp", map, new FunctionCallback<HashMap<String, List<ParseObject>>>() {
            public void done(HashMap<String, List<ParseObject>> object, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(object);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                    Log.d("APPLICATION", "Fail Network: " + idNumber);
                }
            }
        });
    }

    public static void getApplicationById(Context context, final ParseObjectCallbackListener listener, int applicationId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The id is sent as an int. ApplicationDetailFragment reads the "application" key of the
        // map this call returns.
        map.put("id", applicationId);

        ParseCloud.callFunctionInBackground("getApplicationById", map, new FunctionCallback<HashMap<String, List<ParseObject>>>() {
            public void done(HashMap<String, List<ParseObject>> results, ParseException e) {
                if (e == null) {
                    listener.onParseAsyncTaskComplete(results);
                } else {
                    e.printStackTrace();
                    listener.onParseAsyncTaskError(e);
                }
            }
        });
    }

    /**
     * Records a status message for an application and takes no listener, so the caller never
     * learns the outcome; the result is only logged. The application id is sent under the key
     * branchId. A ParseUser must be logged in, because getCurrentUser().getObjectId() is read
     * before the call starts.
     */
    public static void applicationAuditTrail(String applicationId, String message){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("branchId", applicationId);
        map.put("userId", ParseUser.getCurrentUser().getObjectId());
        // Written in UTC, which the trailing Z names, and with Latin digits.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamp is the moment of this call, to whole seconds on a 24-hour clock;
        // milliseconds are dropped by the pattern.
        map.put("timeStamp", utc.format(new Date()));
        map.put("status", message);

        // The raw HashMap type is enough here because the reply is only printed through toString.
        ParseCloud.callFunctionInBackground("applicationAuditTrail", map, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    Log.d("CloudService", "Response: "+object.toString());
                } else {
                    e.printStackTrace();
                    Log.d("CloudService", "Service called failed with an parse exception");
                }
            }
        });
    }
    
}
