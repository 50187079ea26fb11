/*
 * Covers the schedule section of MainActivity. A ScheduleFragment's ViewPager holds three
 * ScheduleDayFragment pages: yesterday, today and tomorrow at indexes 0, 1 and 2. Each page
 * queries this user's ScheduleTarget calls for its date and lists them by position, with a call
 * count, a visit score and the distance from the device. A month grid fragment re-centres the
 * pager on a picked date, and a route map marks the located stores. setUp fakes a last known GPS
 * fix at latitude 0, longitude 0 and grants function "0". Each test saves its stores and calls
 * before open() builds the activity, switches to the schedule and waits for all three pages to
 * finish their queries.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The schedule: day pages from the device's location, the month grid and the route map. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ParseUser me;
    /**
     * Set by open(), or directly in a test that must control when the fragment transactions run.
     */
    private MainActivity activity;
    private ScheduleFragment schedule;
    /**
     * The day pager; its adapter is a FragmentPagerAdapter that also acts as the pager's
     * OnPageChangeListener.
     */
    private ViewPager pager;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        // This fix at (0, 0) is "here" for every distance shown on the day rows.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(0);
        here.setLongitude(0);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TestBackend.grant("0");
    }

    /**
     * A located store sits at latitude 0.01, longitude 0. One hundredth of a degree of latitude is
     * about 1.11 km, which the row shows as "1.1 km away".
     */
    private Branch store(String name, boolean located) throws ParseException {
        Branch store = new Branch();
        store.setName(name);
        if (located) {
            store.put("geoLocation", new ParseGeoPoint(0.01, 0));
        }
        store.save();
        return store;
    }

    /** A call of mine at the store (if any), at noon of the given date. */
    private ScheduleTarget target(Branch store, int position, Calendar date) throws ParseException {
        // The call is set to noon UTC on the given date's year, month and day, which keeps it
        // inside that calendar day for time zones close to UTC.
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        when.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 12, 0);
        ScheduleTarget target = new ScheduleTarget();
        target.put("status", 1);
        target.put("user", me);
        if (store != null) {
            target.put("store", store);
        }
        // Position orders both the day's rows and the map markers, lowest first.
        target.put("position", position);
        target.put("scheduleDate", when.getTime());
        target.save();
        return target;
    }

    /**
     * Local-time calendar moved by whole days from now; 0 is today, negative values go back.
     */
    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private ScheduleDayFragment page(int index) {
        return (ScheduleDayFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Waits until the page's query is done. */
    private View loaded(final int index) {
        // A page counts as loaded once its view exists and its progress_status indicator is GONE,
        // which happens when the page's query has finished.
        TestBackend.waitFor(() -> page(index).getView() != null
                && page(index).getView().findViewById(R.id.progress_status).getVisibility() == View.GONE);
        return page(index).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_schedule);
        // Idling runs the queued transaction that puts ScheduleFragment into main_container.
        shadowOf(Looper.getMainLooper()).idle();
        schedule = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        pager = (ViewPager) schedule.getView().findViewById(R.id.dayPager);
        // The pager gets its adapter only once the fragment builds its day pages, so open() waits
        // for it and then for all three page queries.
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        for (int i = 0; i < 3; i++) {
            loaded(i);
        }
    }

    private View row(View page, int position) {
        RecyclerView recycler = (RecyclerView) page.findViewById(R.id.day_recycler);
        // Rows are bound after the query returns, so this waits until the recycler holds more than
        // position children.
        TestBackend.waitFor(() -> recycler.getChildCount() > position);
        return recycler.getChildAt(position);
    }

    /** Taps the 15th in the month grid. */
    private static void pick15th(ScheduleMonthFragment month) {
        GridView grid = (GridView) month.getView().findViewById(R.id.month_grid);
        int position = 0;
        // Grid items are day labels as strings; the scan assumes "15" is present in the shown
        // month and stops at its first occurrence.
        while (!"15".equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        // A null view is enough here, because only the grid's item click listener and the position
        // matter.
        grid.performItemClick(null, position, 0);
    }

    @Test
    public void todayShowsCallsScoreAndEachStoresDistanceAndVisit() throws ParseException {
        Branch visited = store(TestBackend.unique("visited"), true);
        Branch unvisited = store(TestBackend.unique("unvisited"), false);
        // Today has unvisited at position 0 and visited at position 1; tomorrow has one more
        // unvisited call.
        ScheduleTarget call = target(visited, 1, day(0));
        target(unvisited, 0, day(0));
        target(unvisited, 0, day(1));
        Checkin checkin = new Checkin();
        checkin.put("branch", visited);
        checkin.save();
        Checkout checkout = new Checkout();
        checkout.put("branch", visited);
        checkout.save();
        // Linking a checkin and a checkout marks this call as visited; one visited call out of two
        // today gives "Score: 50%".
        call.setCheckin(checkin);
        call.setCheckout(checkout);
        call.save();

        open();

        View today = loaded(1);
        assertEquals("Calls: 2", text(today, R.id.numberOfCalls));
        assertEquals("Score: 50%", text(today, R.id.scorePercentage));
        // Position 0 sorts first, so the unvisited store is row 0 and, never checked into, shows
        // the never-checked-in label.
        assertEquals(unvisited.getName(), text(row(today, 0), R.id.branch_name));
        assertEquals("You have never checked into this store", text(row(today, 0), R.id.checkin_label));
        View row = row(today, 1);
        assertEquals(visited.getName(), text(row, R.id.branch_name));
        assertEquals("1.1 km away", text(row, R.id.store_distance));
        assertTrue(text(row, R.id.checkin_label).startsWith(activity.getString(R.string.title_last_checked_out)));
        // Page 2 is tomorrow with its single call; page 0 is yesterday with none.
        assertEquals("Calls: 1", text(loaded(2), R.id.numberOfCalls));
        assertEquals("Calls: 0", text(loaded(0), R.id.numberOfCalls));
    }

    @Test
    public void aCallWithoutAStoreShowsNoDistance() throws ParseException {
        target(null, 0, day(0));
        open();

        // The call has no store, so its row hides the distance view entirely.
        assertEquals(View.GONE, row(loaded(1), 0).findViewById(R.id.store_distance).getVisibility());
    }

    @Test
    public void aDatePickedBeforeTheLocationIsKnownBuildsTheDayPages() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_schedule);
        // Running the transaction without idling the looper leaves the location callback
        // undelivered, so the date below is picked before any location is known.
        activity.getSupportFragmentManager().executePendingTransactions(); // its location client is not connected yet
        schedule = (ScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        pager = (ViewPager) schedule.getView().findViewById(R.id.dayPager);
        shadowOf(activity).clickMenuItem(R.id.action_date);
        activity.getSupportFragmentManager().executePendingTransactions();
        ScheduleMonthFragment month = (ScheduleMonthFragment) activity.getSupportFragmentManager().findFragmentByTag("month");
        pick15th(month);

        // Page 1, the centre page, holds the picked 15th, and all three pages still finish
        // loading.
        assertEquals(15, page(1).getCurrentDate().get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 3; i++) {
            loaded(i);
        }
    }

    @Test
    public void anEmptyDayShowsTheBlankSlate() {
        open();

        View today = loaded(1);
        assertEquals(View.VISIBLE, today.findViewById(R.id.blank_slate_view).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.day_recycler).getVisibility());
        assertEquals("Calls: 0", text(today, R.id.numberOfCalls));
    }

    @Test
    public void swipingToTheNextDayQueriesTheDayAfter() throws ParseException {
        Branch store = store(TestBackend.unique("store"), false);
        target(store, 0, day(1));
        target(store, 0, day(2));
        open();

        // Jumping to index 2 and then reporting the scroll as idle triggers the adapter's page
        // listener. The listener re-centres the pager on index 1 and shifts the dates by one day.
        pager.setCurrentItem(2, false);
        ((ViewPager.OnPageChangeListener) pager.getAdapter()).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

        assertEquals(1, pager.getCurrentItem());
        // After the shift the centre page is tomorrow and page 2 the day after; the checks compare
        // day of year.
        assertEquals(day(1).get(Calendar.DAY_OF_YEAR), page(1).getCurrentDate().get(Calendar.DAY_OF_YEAR));
        assertEquals(day(2).get(Calendar.DAY_OF_YEAR), page(2).getCurrentDate().get(Calendar.DAY_OF_YEAR));
        assertEquals("Calls: 1", text(loaded(2), R.id.numberOfCalls));
        assertEquals("Calls: 1", text(loaded(1), R.id.numberOfCalls));
    }

    @Test
    public void pickingADateInTheMonthGridShowsThatDay() throws ParseException {
        Calendar picked = Calendar.getInstance();
        // Next month's 15th, so the grid must first be moved forward once with month_next.
        picked.add(Calendar.MONTH, 1);
        picked.set(Calendar.DAY_OF_MONTH, 15);
        target(store(TestBackend.unique("store"), false), 0, picked);
        open();

        shadowOf(activity).clickMenuItem(R.id.action_date);
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleMonthFragment month = (ScheduleMonthFragment) activity.getSupportFragmentManager().findFragmentByTag("month");
        month.getView().findViewById(R.id.month_next).performClick();
        pick15th(month);

        assertEquals("Calls: 1", text(loaded(1), R.id.numberOfCalls));
        // The date menu item's title becomes the picked date, formatted as "d MMM yy" in the
        // default locale.
        assertEquals(new SimpleDateFormat("d MMM yy", Locale.getDefault()).format(picked.getTime()),
                ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_date).getTitle().toString());
        // Idling lets the month fragment's removal run, so it is no longer added afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(month.isAdded());
    }

    @Test
    public void aRowOpensTheStoreTabsWithFunction123ElseTheStoresPromotions() throws ParseException {
        Branch store = store(TestBackend.unique("store"), false);
        ScheduleTarget call = target(store, 0, day(0));
        // With function "123" granted, a row opens the store's tab page and passes the call's
        // object id as the "scheduleTarget" extra.
        TestBackend.grant("123");
        open();

        row(loaded(1), 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreTabPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(store.getUri(), intent.getData());
        assertEquals(call.getObjectId(), intent.getStringExtra("scheduleTarget"));

        // Deleting the stored functions through FunctionDB makes the same row open the store's
        // promotions list instead.
        new FunctionDB(RuntimeEnvironment.getApplication()).Delete();
        row(loaded(1), 0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoresByPromotionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(store.getUri(), intent.getData());
    }

    @Test
    public void theMapShowsTheDaysLocatedStoresInPositionOrder() throws ParseException {
        Branch last = store(TestBackend.unique("last"), true);
        Branch first = store(TestBackend.unique("first"), true);
        // Positions 0, 1 and 2 belong to first, unlocated and last. They are saved in a different
        // order, so only position can decide the marker order.
        target(last, 2, day(0));
        target(first, 0, day(0));
        target(store(TestBackend.unique("unlocated"), false), 1, day(0));
        open();

        RouteScheduleFragment route = (RouteScheduleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_frame);
        final List<GoogleMap> map = new ArrayList<>();
        ((MapView) route.getView().findViewById(R.id.map_view)).getMapAsync(map::add);
        TestBackend.waitFor(() -> !map.isEmpty());
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map.get(0).getMarkers()) {
            titles.add(marker.getTitle());
        }
        // The unlocated store at position 1 gets no marker, which leaves first, then last.
        assertEquals(java.util.Arrays.asList(first.getName(), last.getName()), titles);
    }
}
