/*
 * Checks the latest check-in and check-out at a store, and the filtering and order of a day's
 * schedule, against the Parse backend. setUp signs up a merchandiser and saves one uniquely named
 * Branch. visit attaches any visit object to that store with a creator and saves it. target builds
 * unsaved ScheduleTarget rows whose scheduleDate is set in UTC.
 */
package com.telnonix.mobile.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.Await;
import com.telnonix.mobile.android.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** A store's latest check-in and check-out, and a day's schedule on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    private ParseUser me;
    private Branch store;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        store = new Branch();
        store.setName(TestBackend.unique("store"));
        store.save();
    }

    /**
     * Takes and returns ParseObject so that Checkin and Checkout share one helper; callers cast
     * the result back.
     */
    private ParseObject visit(ParseObject visit, ParseUser by) throws ParseException {
        visit.put("branch", store);
        visit.put("createdBy", by);
        visit.save();
        return visit;
    }

    @Test
    public void latestCheckinAndCheckoutAreMyNewestAtTheStore() throws ParseException {
        visit(new Checkin(), me);
        // Saved after the first one, so it is the newest check-in by me.
        Checkin lastCheckin = (Checkin) visit(new Checkin(), me);
        visit(new Checkout(), me);
        Checkout lastCheckout = (Checkout) visit(new Checkout(), me);
        // signUp switches the current user, so my session token is kept to return to afterwards.
        String mySession = me.getSessionToken();
        ParseUser other = TestBackend.signUp("merchandiser");
        visit(new Checkin(), other);
        visit(new Checkout(), other);
        // become restores me as the current user, so the light queries below run as me.
        ParseUser.become(mySession);

        // The other user's visits are newer, but getFirst still returns my latest one, so the
        // query keeps to the current user's visits at this store.
        assertEquals(lastCheckin.getObjectId(), Checkin.createLightQuery(store).getFirst().getObjectId());
        assertEquals(lastCheckout.getObjectId(), Checkout.createLightQuery(store).getFirst().getObjectId());
    }

    /**
     * Because the calendar is in UTC, each scheduleDate is exactly the given wall time in UTC. A
     * null active leaves isActive unset.
     */
    private ScheduleTarget target(int status, Boolean active, int position, int day, int hour, int minute, int second, int ms) {
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        when.set(2031, Calendar.MARCH, day, hour, minute, second);
        when.set(Calendar.MILLISECOND, ms);
        ScheduleTarget target = new ScheduleTarget();
        target.put("status", status);
        target.put("user", me);
        target.put("store", store);
        target.put("position", position);
        target.put("scheduleDate", when.getTime());
        if (active != null) {
            target.put("isActive", active);
        }
        return target;
    }

    @Test
    public void daysScheduleIsTheUtcDayOfTheLocalDateByPosition() throws ParseException {
        // Only rows 0 and 1 should match: row 2 is the next day's first instant, row 3 the
        // previous day's last millisecond, row 4 has isActive false, and row 5 has status 2. Row
        // 1, the day's last millisecond, shows the range includes the end of the day.
        List<ScheduleTarget> targets = new ArrayList<>(Arrays.asList(
                target(1, null, 2, 10, 0, 0, 0, 0),
                target(1, true, 1, 10, 23, 59, 59, 999),
                target(1, null, 0, 11, 0, 0, 0, 0),
                target(1, null, 0, 9, 23, 59, 59, 999),
                target(1, false, 0, 10, 12, 0, 0, 0),
                target(2, null, 0, 10, 12, 0, 0, 0)));
        Checkin checkin = (Checkin) visit(new Checkin(), me);
        // A check-in on row 0 lets the test see that the result includes its fields.
        targets.get(0).setCheckin(checkin);
        ParseObject.saveAll(targets);

        // A local calendar at noon; the finder uses the UTC day of this local date.
        Calendar day = Calendar.getInstance();
        day.set(2031, Calendar.MARCH, 10, 12, 0);
        Await<List<ScheduleTarget>> found = new Await<>();
        ScheduleTarget.findInBackground(day, found::set);
        List<ScheduleTarget> schedule = found.get();

        assertEquals(2, schedule.size());
        // Sorted by position, so row 1 with position 1 comes before row 0 with position 2.
        assertEquals(targets.get(1).getObjectId(), schedule.get(0).getObjectId());
        assertEquals(targets.get(0).getObjectId(), schedule.get(1).getObjectId());
        assertEquals(store.getName(), schedule.get(1).getBranch().getName());
        // The branch and the check-in come back with their fields, not as bare pointers.
        assertNotNull(schedule.get(1).getCheckin().getCreatedAt());
    }
}
