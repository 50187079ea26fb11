/*
 * Runs the schedule screen: a three-page day pager of ScheduleDayFragment pages, with a
 * RouteScheduleFragment placed in the map frame and the selected date shown as a menu title.
 * onStart connects the location client. onConnected reads the last known location, builds the
 * pages and selects today. selectDate re-dates all three pages, queries each one, and sends the
 * center page's targets to the route fragment. Paging feels endless because, when the pager
 * settles on an edge page, swapDayPages shifts dates and targets so the visible day is back at
 * index 1, and only the new edge page is queried again.
 */
package com.telnonix.mobile.android.ui;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ScheduleMonthFragment.ScheduleMonthListener {

    private static final String TAG = LogUtils.makeLogTag(ScheduleFragment.class);

    /**
     * Always three pages once built: index 0 is the day before, 1 the shown day, 2 the day after.
     * It stays null until initDayPager runs, and the same fragment objects are reused for every
     * date.
     */
    private ArrayList<ScheduleDayFragment> dayFragments;
    private ViewPager dayViewPager;
    /**
     * True while the pager is hidden, so only the map frame is visible; showMapOrListFragment
     * flips it.
     */
    private boolean mIsMapShowing;
    private RouteScheduleFragment routeScheduleFragment;

    /**
     * Last known device location, handed to every day page; null when Play services is unavailable
     * or the client was not connected.
     */
    private Location location;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Set from outside; until it is set, updateMenuTitles changes nothing.
     */
    private Menu menu;

    public ScheduleFragment(){
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.title_schedule_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenuTitles(null);
    }

    /**
     * Null means today. Otherwise only year, month and day are copied onto the current time, then
     * formatted as day, short month name and two-digit year in the default locale.
     */
    private String getDateTitle(Calendar newDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yy", Locale.getDefault());

        if (newDate != null) {
            calendar.set(Calendar.YEAR, newDate.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, newDate.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH));
        }
        return dateFormat.format(calendar.getTime());
    }

    public boolean isMapShowing() {
        return mIsMapShowing;
    }

    /**
     * The menu must contain the action_date item, because the item returned by findItem is used
     * without a check.
     */
    public void updateMenuTitles(Calendar newDate) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_date);
            menuItem.setTitle(getDateTitle(newDate));
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity has saved its
     * state, instead of throwing; the transaction may then be lost if the state is restored.
     */
    private void openFragment(BaseFragment baseFragment) {
        if( baseFragment != null ){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.map_frame, baseFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs before onStart, so the client is built by the time onStart calls
        // connect.
        if (getContext() != null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // The route fragment is created once here and later receives the center page's schedule
        // targets.
        if (getView() != null) {
            dayViewPager = (ViewPager) getView().findViewById(R.id.dayPager);
            routeScheduleFragment = new RouteScheduleFragment();
            openFragment(routeScheduleFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_schedule, container, false);
        //Allowed to use findViewById since we have a flat view
        dayViewPager = (ViewPager) root.findViewById(R.id.dayPager);
        // This is a no-op if setMenu has not been called yet; onResume sets the title again.
        updateMenuTitles(null);
        return root;
    }

    /**
     * Safe to call more than once: the pages and the adapter are each created only on the first
     * call. The pages start at today minus one, today and today plus one, because i - 1 gives -1,
     * 0 and +1.
     */
    private void initDayPager() {
        if (dayFragments == null) {
            dayFragments = new ArrayList<>();
            // With three pages, a limit of 2 keeps both neighbours alive from any position, so
            // swapDayPages can reach every fragment.
            dayViewPager.setOffscreenPageLimit(2);
            for (int i = 0; i < 3; i++) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.add(Calendar.DAY_OF_MONTH, i - 1);
                ScheduleDayFragment scheduleDayFragment = new ScheduleDayFragment();
                scheduleDayFragment.setCurrentDate(currentDate);
                scheduleDayFragment.setCurrentLocation(location);
                dayFragments.add(scheduleDayFragment);
            }
        }

        if (dayViewPager.getAdapter() == null) {
            PagerAdapter adapter = new EndlessDayPagerAdapter(getChildFragmentManager(), dayFragments, dayViewPager);
            // The adapter is also the page listener so it can trigger swapDayPages when scrolling
            // stops.
            dayViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) adapter);
            dayViewPager.setAdapter(adapter);
            // Starts on the middle page, today, without animation.
            dayViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void resizeHeight(GridView monthView, Calendar month) {
    }

    public void showMapOrListFragment() {
        if (!isMapShowing()) {
            mIsMapShowing = true;
            dayViewPager.setVisibility(View.GONE);
            getFloatingMenu().hideMenuButton(true);
        } else {
            mIsMapShowing = false;
            dayViewPager.setVisibility(View.VISIBLE);
            getFloatingMenu().showMenuButton(true);
        }
    }

    /**
     * Always false, whatever setHasCompletedDraw was given.
     */
    @Override
    public boolean hasCompletedDraw() {
        return false;
    }

    @Override
    public void setHasCompletedDraw(boolean complete, Calendar month) {

    }

    /**
     * Called by the month view and by onConnected; reloads the day pages first, then the title.
     */
    @Override
    public void selectDate(Calendar selectedDate) {
        updateSelectedDay(selectedDate);
        updateMenuTitles(selectedDate);
    }

    /**
     * Builds the day pages first if the location client has not connected yet. Index 0 gets the
     * previous day, 1 the selected day and 2 the next day.
     */
    private void updateSelectedDay(Calendar selectedDate) {
        initDayPager();
        //Update the day pages
        for (int i = 0; i < dayFragments.size(); i++) {
            final int counter = i;
            Calendar tempDate = Calendar.getInstance();
            tempDate.setTime(selectedDate.getTime());
            // Special case on the 1st for page 0: it gets the last day of the previous month.
            // Lenient Calendar turns a MONTH of -1 into December of the year before. Any other day
            // just adds i - 1, so a selected 15th gives pages for the 14th, 15th and 16th.
            if (tempDate.get(Calendar.DAY_OF_MONTH) == 1 && i == 0) {
                tempDate.set(Calendar.MONTH, tempDate.get(Calendar.MONTH) - 1);
                tempDate.set(Calendar.DAY_OF_MONTH, tempDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else if (tempDate.get(Calendar.DAY_OF_MONTH) == tempDate.getActualMaximum(Calendar.DAY_OF_MONTH) && i == 2) {
                tempDate.set(Calendar.MONTH, tempDate.get(Calendar.MONTH) + 1);
                tempDate.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                tempDate.add(Calendar.DAY_OF_MONTH, i - 1);
            }
            Log.i(TAG, tempDate.getTime().toString());

            ScheduleDayFragment selectedDayPage = dayFragments.get(i);
            selectedDayPage.setCurrentDate(tempDate);
            selectedDayPage.setCurrentLocation(location);
            selectedDayPage.setIsDirty(false);
            // counter copies i so the callback can use it. Only the center page's result goes to
            // the route fragment; on an error the message is logged and the route view stays as it
            // was.
            selectedDayPage.queryScheduleTarget(new FindCallback<ScheduleTarget>() {
                @Override
                public void done(List<ScheduleTarget> objects, ParseException e) {
                    if (e != null) {
                        LogUtils.LOGD(TAG, e.getLocalizedMessage());
                    } else {
                        if (routeScheduleFragment != null && counter == 1) {
                            routeScheduleFragment.setScheduleTargets((ArrayList<ScheduleTarget>) objects);
                        }
                    }
                }
            });
        }
        // Animates back to the center page, which now shows the selected date.
        dayViewPager.setCurrentItem(1, true);
    }

    /**
     * getLocation disconnects the client after reading, so this runs once per connect. Each
     * onStart connects again, so every restart jumps back to today.
     */
    @Override
    public void onConnected(Bundle bundle) {
        location = getLocation();
        initDayPager();
        selectDate(Calendar.getInstance());
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Reads one location fix and then disconnects; it returns null when Play services is missing
     * or the client has not connected.
     */
    private Location getLocation() {
        Location lastLocation;
        if( servicesConnected() && mGoogleApiClient.isConnected() ) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }else{
            lastLocation = null;
        }
        return lastLocation;
    }

    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        return ( resultCode == ConnectionResult.SUCCESS);
    }

    /**
     * The page count is fixed at three and getItem returns the fragments created in advance.
     * Endless paging comes from moving data between these pages, never from adding pages.
     */
    private class EndlessDayPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private ArrayList<ScheduleDayFragment> fragments;
        private ViewPager dayViewPager;

        EndlessDayPagerAdapter(FragmentManager fragmentManager, ArrayList<ScheduleDayFragment> fragments, ViewPager dayViewPager) {
            super(fragmentManager);
            this.fragments = fragments;
            this.dayViewPager = dayViewPager;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Swaps only once scrolling has stopped on an edge page. pageForward is true for index
            // 2, and that page's date becomes the new center date.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (dayViewPager.getCurrentItem() != 1) {
                    swapDayPages(dayViewPager.getCurrentItem() == 2, fragments.get(dayViewPager.getCurrentItem()).getCurrentDate());
                }
            }
        }
    }

    /**
     * Example with pages for the 14th, 15th and 16th and the user landing on 16 (forward). Page 0
     * becomes the 15th with the old center targets, the center becomes the 16th with page 2's
     * targets, and page 2 becomes the 17th with an empty list and is queried again.
     */
    private void swapDayPages(boolean pageForward, Calendar pageDate) {
        ScheduleDayFragment pageToUpdate;
        if (pageForward) {
            pageToUpdate = dayFragments.get(2);
        } else {
            pageToUpdate = dayFragments.get(0);
        }

        final ScheduleDayFragment centerPage = dayFragments.get(1);
        ScheduleDayFragment endPage;
        if (!pageForward) {
            endPage = dayFragments.get(2);
        } else {
            endPage = dayFragments.get(0);
        }
        // The center's targets are copied before the center page is given new ones, so the end
        // page keeps the old center data. The route view is updated only when the center had
        // targets.
        ArrayList<ScheduleTarget> tempScheduleTargets = new ArrayList<>();
        if (centerPage.getScheduleTargets() != null) {
            tempScheduleTargets.addAll(centerPage.getScheduleTargets());
            routeScheduleFragment.setScheduleTargets(pageToUpdate.getScheduleTargets());
        }

        // Both dates are copies, so add() does not change pageDate, which is itself used as the
        // new center date.
        Calendar newPageDate = Calendar.getInstance();
        newPageDate.setTime(pageDate.getTime());
        Calendar endPageDate = Calendar.getInstance();
        endPageDate.setTime(pageDate.getTime());

        if (pageForward) {
            newPageDate.add(Calendar.DAY_OF_MONTH, 1);
            endPageDate.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            newPageDate.add(Calendar.DAY_OF_MONTH, -1);
            endPageDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, String.format("Left schedule target counts: %s", tempScheduleTargets.size()));

        if (pageToUpdate.getScheduleTargets() != null) {
            Log.d(TAG, String.format("Center schedule target counts: %s", pageToUpdate.getScheduleTargets().size()));
        } else {
            Log.d(TAG, "No schedule targets found");
        }

        // Order matters: the center must take the landed page's list before the third call
        // replaces that list with an empty one.
        updateDayPage(endPage, endPageDate, tempScheduleTargets);
        updateDayPage(centerPage, pageDate, pageToUpdate.getScheduleTargets());
        updateDayPage(pageToUpdate, newPageDate, new ArrayList<ScheduleTarget>());

        // The edge page is not refreshed here; the query callback refreshes it.
        centerPage.updateView();
        endPage.updateView();

        // Snaps to index 1 without animation; the center now holds the same day the user landed
        // on, so the jump does not show.
        dayViewPager.setCurrentItem(1, false);

        pageToUpdate.setIsDirty(false);

        final ScheduleDayFragment fragment = pageToUpdate;
        // Results are copied into a new list before being stored. updateView runs even when
        // objects is null. On an error only the stack trace is printed, and the page keeps its
        // empty list.
        pageToUpdate.queryScheduleTarget(new FindCallback<ScheduleTarget>() {
            @Override
            public void done(List<ScheduleTarget> objects, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    if (objects != null) {
                        fragment.setScheduleTargets(new ArrayList<>(objects));
                        Log.d(TAG, String.format("Fetching schedule targets count: %s", objects.size()));
                    }
                    fragment.updateView();
                }

            }
        });

        // The menu title follows the new center date.
        updateMenuTitles(pageDate);
    }

    /**
     * Only sets data on the page; callers must call updateView for the change to show.
     */
    private void updateDayPage(ScheduleDayFragment pageToUpdate, Calendar newDate, ArrayList<ScheduleTarget> scheduleTargets) {
        pageToUpdate.setCurrentDate(newDate);
        pageToUpdate.setCurrentLocation(location);
        pageToUpdate.setScheduleTargets(scheduleTargets);
    }

}
