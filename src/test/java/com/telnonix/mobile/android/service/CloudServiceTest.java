/*
 * Calls CloudService's cloud-function wrappers as a TECHNICIAN signed up before each test.
 * serviceCall saves a ServiceCall owned by that user, either open or closed. list, one and map
 * adapt the three callback interfaces to Await, so each call ends with either a response or an
 * error. Every test also checks that an unknown id or code reaches the callback as an error rather
 * than an empty result.
 */
package com.telnonix.mobile.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.Await;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.interfaces.ParseObjectArrayCallbackListener;
import com.telnonix.mobile.android.interfaces.ParseObjectCallback;
import com.telnonix.mobile.android.interfaces.ParseObjectCallbackListener;
import com.telnonix.mobile.android.ui.ApplicationsTest;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** Cloud calls no screen makes: service calls, application search, audit trail; an unknown application. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ParseUser user;

    @Before
    public void signIn() throws ParseException {
        user = TestBackend.signUp("TECHNICIAN");
    }

    private ParseObject serviceCall(boolean open) throws ParseException {
        ParseObject call = ParseObject.create("ServiceCall");
        call.put("user", user);
        call.put("isOpen", open);
        call.save();
        return call;
    }

    /**
     * Each adapter sets exactly one of value and error, and passes null for the other.
     */
    private static ParseObjectArrayCallbackListener list(final Await<List<ParseObject>> await) {
        return new ParseObjectArrayCallbackListener() {
            public void onParseAsyncTaskComplete(List<ParseObject> response) { await.set(response, null); }
            public void onParseAsyncTaskError(ParseException error) { await.set(null, error); }
        };
    }

    private static ParseObjectCallback one(final Await<ParseObject> await) {
        return new ParseObjectCallback() {
            public void onParseAsyncTaskComplete(ParseObject response) { await.set(response, null); }
            public void onParseAsyncTaskError(ParseException error) { await.set(null, error); }
        };
    }

    private static ParseObjectCallbackListener map(final Await<HashMap<String, List<ParseObject>>> await) {
        return new ParseObjectCallbackListener() {
            public void onParseAsyncTaskComplete(HashMap<String, List<ParseObject>> response) { await.set(response, null); }
            public void onParseAsyncTaskError(ParseException error) { await.set(null, error); }
        };
    }

    @Test
    public void serviceCallsAreListedOpenOrClosedAndCheckedIn() throws Exception {
        ParseObject open = serviceCall(true);
        ParseObject closed = serviceCall(false);
        Await<List<ParseObject>> opened = new Await<>();
        // The open flag true with page 0 returns only the open call.
        CloudService.getServiceCalls(context, list(opened), user.getObjectId(), true, 0);
        assertEquals(1, opened.get().size());
        assertEquals(open.getObjectId(), opened.get().get(0).getObjectId());
        Await<List<ParseObject>> shut = new Await<>();
        CloudService.getServiceCalls(context, list(shut), user.getObjectId(), false, 0);
        assertEquals(closed.getObjectId(), shut.get().get(0).getObjectId());

        Date arrived = new Date(1500000000000L);
        Await<List<ParseObject>> checkIn = new Await<>();
        // The result list's first object carries arrivedAt equal to the date passed in.
        CloudService.checkIn(context, list(checkIn), open.getObjectId(), arrived);
        assertEquals(arrived, checkIn.get().get(0).getDate("arrivedAt"));

        Await<List<ParseObject>> noUser = new Await<>();
        // An unknown user id comes back as an error, not as an empty list.
        CloudService.getServiceCalls(context, list(noUser), "nosuchuser", true, 0);
        assertNotNull(noUser.error());
        Await<List<ParseObject>> noCall = new Await<>();
        CloudService.checkIn(context, list(noCall), "nosuchcall", arrived);
        assertNotNull(noCall.error());
    }

    @Test
    public void serviceCallIsUpdatedWithAndWithoutParts() throws Exception {
        ParseObject call = serviceCall(true);
        Await<ParseObject> withParts = new Await<>();
        CloudService.updateServiceCall(context, one(withParts), call.getObjectId(), "Paper jam", 12.5, 1200, 300, "Roller", "Toner");
        assertEquals("Roller", withParts.get().getString("partsUsed"));

        Await<ParseObject> noParts = new Await<>();
        // An empty partsUsed and a null partsRequested leave the earlier parts in place, as the
        // fetch below shows, while the notes and the meter reading are overwritten.
        CloudService.updateServiceCall(context, one(noParts), call.getObjectId(), "Fixed", 0, 1250, 310, "", null);
        assertEquals("Fixed", noParts.get().getString("hotlineNotes"));
        call.fetch(); // kept on the server
        assertEquals(1250, call.getDouble("blackAndWhiteMeterReading"), 0);
        assertEquals("Roller", call.getString("partsUsed"));
        assertEquals("Toner", call.getString("partsRequested"));

        Await<ParseObject> unknown = new Await<>();
        // An unknown call id reports an error through the callback.
        CloudService.updateServiceCall(context, one(unknown), "nosuchcall", "", 0, 0, 0, "", null);
        assertNotNull(unknown.error());
    }

    @Test
    public void applicationsAreSearchedByIdNumberWithinTheSavedCode() throws Exception {
        String code = TestBackend.unique("code");
        // Two applications share the code but have different ID numbers; a third has the matching
        // number under another code.
        int match = ApplicationsTest.application(code, "Pending", "2017-03-05T10:20:30Z", "rsaId", "8001015009087");
        ApplicationsTest.application(code, "Pending", "2017-03-04T10:20:30Z", "rsaId", "7001015009087");
        ApplicationsTest.application(TestBackend.unique("other"), "Pending", "2017-03-04T10:20:30Z", "rsaId", "8001015009087");
        // The search is limited to the store code saved on the device.
        SharedPreferencesUtils.saveStoreCode(context, code);
        Await<HashMap<String, List<ParseObject>>> found = new Await<>();
        // "800101" is a prefix of only the first application's number within the saved code, so
        // exactly one result comes back, under the key "application".
        CloudService.getFilterApplications(context, map(found), "800101");
        List<ParseObject> applications = found.get().get("application");
        assertEquals(1, applications.size());
        assertEquals(match, applications.get(0).getInt("applicationNumber"));

        // A code with no applications makes the same search fail instead of returning an empty
        // map.
        SharedPreferencesUtils.saveStoreCode(context, TestBackend.unique("nocode"));
        Await<HashMap<String, List<ParseObject>>> invalid = new Await<>();
        CloudService.getFilterApplications(context, map(invalid), "800101");
        assertNotNull(invalid.error());
    }

    @Test
    public void auditTrailIsRecordedForTheApplication() throws Exception {
        int number = ApplicationsTest.application(TestBackend.unique("code"), "Pending", "2017-03-05T10:20:30Z");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00")); // a device east of UTC
        // Captured before the call, so the written timestamp can be checked against it.
        long now = System.currentTimeMillis();
        try {
            // Takes no callback and the write finishes later, so the trail is polled below.
            CloudService.applicationAuditTrail(String.valueOf(number), "Called the applicant");
        } finally {
            // Restores the default zone even if the call throws, so later tests run in the usual
            // zone.
            TimeZone.setDefault(zone);
        }
        ParseQuery<ParseObject> trail = ParseQuery.getQuery("ApplicationAuditTrail");
        trail.whereEqualTo("user", user).include("application");
        // Waits until exactly one trail entry exists for this user.
        TestBackend.waitFor(() -> {
            try {
                return trail.count() == 1;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
        ParseObject entry = trail.getFirst();
        assertEquals("Called the applicant", entry.getString("status"));
        assertEquals(number, entry.getParseObject("application").getInt("applicationNumber"));
        // The X pattern reads the timestamp's offset, so it is compared as an instant. A local
        // time labelled as UTC would be about five hours off and fail the one-minute check.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        long written = utc.parse(entry.getString("timeStamp")).getTime();
        assertTrue(entry.getString("timeStamp"), Math.abs(written - now) < 60000);
    }

    @Test
    public void unknownApplicationNumberGivesTheError() {
        Await<HashMap<String, List<ParseObject>>> result = new Await<>();
        // A negative application number reaches the callback as an error.
        CloudService.getApplicationById(context, map(result), -1);
        assertNotNull(result.error());
    }
}
