/*
 * Exercises the store page against the test backend: each test saves rows linked to one fresh
 * branch, opens StoreTabPageActivity on that branch's URI, then polls with waitFor until the
 * page's asynchronous loads show in its views or its local pins. The row helper queues unsaved
 * rows in a shared list, and a test saves them in one batch before opening the page; fetched and
 * pinned read results back from the server and from the local datastore. The check-in test presses
 * the same menu button twice, first to check in and then to start the signed checkout, and hands
 * that screen's result back to the page by hand.
 */
package com.telnonix.mobile.android.ui;

import static com.telnonix.mobile.android.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.model.Target;
import com.telnonix.mobile.android.ui.phone.SignaturePadCheckOutActivity;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The store page: overview, tabs, and a visit checked in and then out with a signature. */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    /**
     * The merchandiser signed up fresh for each test; the store and the day's schedule target
     * belong to this user.
     */
    private ParseUser me;
    private Branch store;
    /**
     * Rows made by row and not yet saved; ParseObject.saveAll saves them together so they exist
     * before the page's first load.
     */
    private final List<ParseObject> rows = new ArrayList<>();

    @Before
    public void setUp() throws ParseException {
        // A new user and a uniquely named branch per test keep rows from other tests out of this
        // store's counts.
        me = TestBackend.signUp("merchandiser");
        Retailer retailer = new Retailer();
        retailer.put("Name", "Retailer");
        retailer.save();
        store = new Branch();
        store.setName(TestBackend.unique("store"));
        store.put("retailer", retailer);
        store.put("user", me);
        store.save();
    }

    private ParseObject row(ParseObject row, Object... keyValues) {
        // ScheduleTarget points at the store under "store", every other class under "branch"; a
        // Promotion holds a list of branches, so it gets a one-element list instead of a pointer.
        row.put(row instanceof ScheduleTarget ? "store" : "branch", row instanceof Promotion ? Arrays.asList(store) : store);
        // Key and value alternate, so an odd number of arguments ends in an
        // ArrayIndexOutOfBoundsException and a non-String key in a ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The row is only queued; one made after the batch save must be saved on its own, as the
        // offline test does.
        rows.add(row);
        return row;
    }

    private StoreTabPageActivity open(String scheduleTargetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreTabPageActivity.class);
        // The page gets its branch as the intent's data URI; the schedule target extra is null in
        // every test but the check-in one.
        intent.setData(store.getUri());
        intent.putExtra("scheduleTarget", scheduleTargetId);
        StoreTabPageActivity page = Robolectric.buildActivity(StoreTabPageActivity.class, intent).setup().get();
        // The last-checkin view existing means the overview layout is in place, though its text
        // may still be loading.
        waitFor(() -> page.findViewById(R.id.last_checkin) != null);
        return page;
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is missing or is not a TextView, failing the test at that lookup.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsStoreLastVisitCountsTargetsAndPagedFeedAndTilesSwitchTabs() throws ParseException {
        // Eleven check-ins, one more than the ten rows the feed is first waited for, so the last
        // one only shows after the feed loads more.
        for (int i = 0; i < 11; i++) {
            row(new Checkin(), "createdBy", me);
        }
        // Only the open promotion counts toward the promotion total of 1 asserted below.
        row(new Promotion(), "open", true);
        row(new Promotion(), "open", false);
        row(new Staff(), "firstName", "Sam");
        // The two channels carry actual values 3 + 4 = 7 and targets 5 + 6 = 11, the numbers the
        // conversion and target views are then expected to show.
        row(ParseObject.create("SalesTarget"), "channel", "Retail", "actual", 3, "target", 5);
        row(ParseObject.create("SalesTarget"), "channel", "Online", "actual", 4, "target", 6);
        ParseObject.saveAll(rows);

        StoreTabPageActivity page = open(null);
        // The target view reaching 11 marks the overview's counts as loaded, so the checks below
        // read the views without waiting.
        waitFor(() -> text(page, R.id.target).equals("11"));
        assertEquals("Store", page.getTitle().toString());
        assertEquals(store.getName(), text(page, R.id.branch_name));
        // Only the prefix is checked because the rest depends on when the check-ins were saved.
        assertTrue(text(page, R.id.last_checkin).startsWith("Last checked in "));
        assertEquals("1", text(page, R.id.promotion_text_view));
        assertEquals("1", text(page, R.id.Staff_text_view));
        assertEquals("0", text(page, R.id.Notes_text_view));
        assertEquals("7", text(page, R.id.conversion));
        assertEquals(2, ((ListView) page.findViewById(R.id.sales_targets_by_channel)).getAdapter().getCount());

        ListView feed = page.findViewById(R.id.listActivities);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() >= 10);
        // getView with no view to reuse builds a fresh row for the feed's first item.
        View first = feed.getAdapter().getView(0, null, feed);
        assertEquals("Test User", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Checkin", ((TextView) first.findViewById(R.id.description)).getText().toString());
        // Selecting the tenth row, the end of the first ten, is what must make the feed load the
        // rest, after which all 11 check-ins are listed.
        feed.setSelection(9);
        waitFor(() -> feed.getAdapter().getCount() == 11);

        ViewPager pager = page.findViewById(R.id.pager);
        // Six tabs; the tile container4 switches the pager to the last one, position 5.
        assertEquals(6, pager.getAdapter().getCount());
        page.findViewById(R.id.container4).performClick();
        assertEquals(5, pager.getCurrentItem());
    }

    private static void sign(View pad) {
        // One stroke from (10, 10) through (60, 40) to (90, 80): down, move and up at t, t + 50
        // and t + 100.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 80, 0));
    }

    private ScheduleTarget fetched(ScheduleTarget target) {
        try {
            // Fetching a new instance by id reads the server's copy, so pointers the page wrote
            // later are seen; the checked exception becomes an AssertionError so this can run
            // inside waitFor conditions.
            return ParseObject.createWithoutData(ScheduleTarget.class, target.getObjectId()).fetch();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void checkInThenSignedCheckOutReachTheDaysScheduleTarget() throws Exception {
        ParseObject sam = row(new Staff(), "firstName", "Sam", "lastName", "Staff");
        // noon UTC of today's local date: the day createCheckout matches by the local "yyyy-MM-dd"
        SimpleDateFormat noon = new SimpleDateFormat("yyyy-MM-dd'T12:00Z'", Locale.US);
        // Parsing the locally formatted text in UTC turns today's local date into noon UTC of that
        // date.
        SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmX", Locale.US);
        parse.setTimeZone(TimeZone.getTimeZone("UTC"));
        ScheduleTarget today = (ScheduleTarget) row(new ScheduleTarget(), "user", me, "status", 1,
                "scheduleDate", parse.parse(noon.format(new Date())));
        ParseObject.saveAll(rows);
        // The location shadow hands this fix to the page; both the check-in and the checkout must
        // carry its coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.2);
        here.setLongitude(28.04);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        StoreTabPageActivity page = open(today.getObjectId());
        assertEquals("You have never checked into this store", text(page, R.id.last_checkin));
        // The first press checks in.
        page.findViewById(R.id.menu_item1).performClick();
        waitFor(() -> text(page, R.id.last_checkin).startsWith("Last checked in "));
        Checkin checkin = Checkin.createLightQuery(store).getFirst();
        assertEquals(-26.2, checkin.getParseGeoPoint("geoLocation").getLatitude(), 1e-9);
        // The schedule target's check-in pointer may be written after the last-checkin text
        // changes, so it is waited for on its own.
        waitFor(() -> fetched(today).getCheckin() != null);
        assertEquals(checkin.getObjectId(), fetched(today).getCheckin().getObjectId());

        // Once checked in, the same button starts the signing screen for a result instead of
        // checking in again.
        page.findViewById(R.id.menu_item1).performClick();
        Intent signing = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(store.getObjectId(), signing.getStringExtra("branchId"));
        // Robolectric only records the started intent, so the signing activity is built from it
        // here.
        SignaturePadCheckOutActivity pad = Robolectric.buildActivity(SignaturePadCheckOutActivity.class, signing).setup().get();
        Spinner who = pad.findViewById(R.id.spinnerUser);
        // Three entries once the store's staff have loaded, the staff member saved above at
        // position 2.
        waitFor(() -> who.getAdapter().getCount() == 3);
        assertEquals("Sam Staff", who.getAdapter().getItem(2));
        sign(pad.findViewById(R.id.signature_pad));
        // Saving with a signature but no signer chosen must show the error and leave the screen
        // open.
        pad.findViewById(R.id.save_button).performClick();
        TextView error = pad.findViewById(R.id.txtErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please choose who is signing", error.getText().toString());

        who.setSelection(2);
        // Idling the main looper runs the spinner's posted selection callback before the second
        // save.
        shadowOf(Looper.getMainLooper()).idle();
        pad.findViewById(R.id.save_button).performClick();
        waitFor(pad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // Robolectric does not pass results between activities, so the page receives the OK result
        // here, with an empty data intent.
        shadowOf(page).receiveResult(signing, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(page, R.id.last_checkin).startsWith("Last checked out "));
        Checkout checkout = Checkout.createLightQuery(store).getFirst();
        assertEquals(28.04, checkout.getGeoLocation().getLongitude(), 1e-9);
        assertEquals(checkout.getObjectId(), fetched(today).getCheckout().getObjectId());
        // the checkout keeps who signed off, a staff member, and the signature
        assertEquals(1, checkout.getInt("signOffType"));
        assertEquals(sam.getObjectId(), checkout.getParseObject("staff").getObjectId());
        // Bytes 1 to 3 of the stored signature file, read as ASCII, must spell PNG.
        byte[] signature = checkout.getParseFile("signOffSignature").getData();
        assertEquals("PNG", new String(signature, 1, 3, "US-ASCII"));
    }

    /** The Notes count of each OfflineStoreCounts and the row count of each OfflineActivity under the store's pins. */
    private List<Object> pinned() {
        List<Object> values = new ArrayList<>();
        // Both pin names end in the user id followed by the store id.
        String ids = me.getObjectId() + store.getObjectId();
        try {
            for (ParseObject counts : ParseQuery.getQuery("OfflineStoreCounts").fromPin("storeCounts" + ids).find()) {
                // Counts go in as Integers and feed sizes as "feed N" strings, so one list serves
                // both kinds of contains check.
                values.add(counts.getInt("Notes"));
            }
            for (ParseObject feed : ParseQuery.getQuery("OfflineActivity").fromPin("activities" + ids).find()) {
                values.add("feed " + feed.getList("value").size());
            }
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
        return values;
    }

    @Test
    public void offlinePageShowsTheCountsAndFeedOfTheLastOnlineLoad() throws ParseException {
        // Six notes give a pinned count and feed size of 6 after the first online load.
        for (int i = 0; i < 6; i++) {
            row(new Notes(), "description", "note " + i);
        }
        row(ParseObject.create("SalesTarget"), "channel", "Retail", "actual", 3, "target", 5);
        ParseObject.saveAll(rows);
        open(null);
        // Both pins must hold the first load's values before the backend changes.
        waitFor(() -> pinned().contains("feed 6") && pinned().contains(6));
        // Saved on its own after the batch, so only the second online load can see it.
        row(new Notes(), "description", "note 6").save();
        open(null);
        // The page loads the counts twice (created, resumed), so two copies may stand; neither is stale.
        waitFor(() -> new HashSet<>(pinned()).equals(new HashSet<>(Arrays.asList(7, "feed 7"))));

        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the third open run offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StoreTabPageActivity offline = open(null);
        ListView feed = offline.findViewById(R.id.listActivities);
        // Offline, the counts and feed come from the pins of the last online load, so 7 shows the
        // newer pins replaced the older.
        waitFor(() -> text(offline, R.id.Notes_text_view).equals("7") && feed.getAdapter() != null);
        assertEquals(7, feed.getAdapter().getCount());
        ListView channels = offline.findViewById(R.id.sales_targets_by_channel);
        // The channel list is restored offline too, its items typed as Target.
        assertEquals("Retail", ((Target) channels.getAdapter().getItem(0)).getChannel());
    }

    @Test
    public void pullingAnEmptyFeedToRefreshLoadsItAgain() throws Exception {
        StoreTabPageActivity page = open(null);
        // The progress view going away marks the empty first load as finished, so the note saved
        // next cannot be part of it.
        waitFor(() -> page.findViewById(R.id.progress_status_activities).getVisibility() == View.GONE);
        row(new Notes(), "description", "new note").save();
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        // The listener field is private in SwipeRefreshLayout, so reflection reads it; a rename in
        // the support library breaks this line.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(page.findViewById(R.id.swipe_to_refresh_layout))).onRefresh();
        ListView feed = page.findViewById(R.id.listActivities);
        // The single row appears only if the refresh reloads the feed.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);
    }

    @Test
    public void aTurnedStorePageShowsItsTabsAgain() {
        ActivityController<StoreTabPageActivity> page = Robolectric.buildActivity(StoreTabPageActivity.class,
                new Intent().setData(store.getUri())).setup();
        waitFor(() -> page.get().findViewById(R.id.last_checkin) != null); // the overview is loading its counts
        // recreate destroys the activity and builds a new one, as a configuration change does,
        // while the first instance may still be loading.
        page.recreate();
        // page.get() now returns the new instance, not the one waited on above.
        StoreTabPageActivity turned = page.get();
        waitFor(() -> ((ViewPager) turned.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(View.VISIBLE, turned.findViewById(R.id.content).getVisibility());
    }
}
