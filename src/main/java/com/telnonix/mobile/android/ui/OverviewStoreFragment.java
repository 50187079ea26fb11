/*
 * Shows one branch's overview: a header with retailer image, name and last check-in or check-out
 * time, four count tiles, a sales-target summary whose bottom sheet lists targets by channel, and
 * a paged list of recent branch activities. Data comes from Parse cloud functions when online and
 * from objects pinned in the local datastore when offline. Each online response is pinned under a
 * key built from the current user id and branch id, so the offline path can read it back.
 * onActivityCreated binds views and calls loadStoreInformation, which leads through
 * checkOnlineStatus to sharedStoreCount, which can then start activity loading. Activity paging is
 * driven by skip, extended from onScroll and reset by swipe-to-refresh. The branch, check-in,
 * check-out, click listener and floating menu come from the host through setters.
 */
package com.telnonix.mobile.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.PieChart;
import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.adapter.ListStoreActivitiesAdapter;
import com.telnonix.mobile.android.adapter.TargetChannelAdapter;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.StoreOverViewActivityClass;
import com.telnonix.mobile.android.model.Target;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that also listens to scrolling of the activity list, so it can toggle swipe-to-refresh
 * and trigger loading of the next page.
 */
public class OverviewStoreFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String TAG = LogUtils.makeLogTag(OverviewStoreFragment.class);

    public LinearLayout lineContainer1;
    public LinearLayout lineContainer2;
    public LinearLayout lineContainer3;
    public LinearLayout lineContainer4;
    public LinearLayout lineLoadingActivitiesProgress;
    public TextView mDocumentsCount;
    public TextView mNotesCount;
    public TextView mStaffCount;
    public Checkout mCheckout;
    public Checkin mCheckin;
    public Branch mBranch;
    public LinearLayout mLoadingStatus;
    public LinearLayout mControlContainer;
    public Context mContext;
    /**
     * Number of activity pages already received, not an item offset. loadStoreActivitiesOnline
     * multiplies it by queryLimit, and storeActivitiesSharedCode increments it after each non-null
     * response.
     */
    public int skip = 0;
    /**
     * Rows built from the most recent page only. The first page's list becomes the adapter's
     * backing list; later pages are appended to the adapter with addAll.
     */
    public List<StoreOverViewActivityClass> storeViewClassList;
    protected ImageView mImageView;
    public TextView textBranchName;
    public TextView mLastCheckin;
    public ListView listViewActivities;
    public TextView mPromotionsCount;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout mBlankState;
    private ListStoreActivitiesAdapter mAdapter;
    /**
     * Page size used to turn skip into the server offset. With skip 2 the request asks for skip
     * 20.
     */
    public int queryLimit = 10;
    public TextView mConversion;
    public TextView mTarget;
    /**
     * List size at which onScroll last triggered a load. It stops repeated triggers while the list
     * still has the same length. Refresh resets it to 0.
     */
    public int mPreviousTotalCount = 0;
    private TargetChannelAdapter targetChannelAdapter;
    public StoreTabPageFragment.OnStoreTabClickListener mCallback;
    public LinearLayout targetWrapper;
    private BottomSheetBehavior mBottomSheetBehavior;
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    public View bottomSheet;
    private FloatingActionMenu mFloatingMenu;
    private PieChart mChart;

    /**
     * Shared with targetChannelAdapter as the same list instance, so clearing and refilling it and
     * then calling notifyDataSetChanged updates the channel list in place.
     */
    private List<Target> mTargetList = new ArrayList<>();

    public void setCallback (StoreTabPageFragment.OnStoreTabClickListener listener) {
        mCallback = listener;
    }

    public Checkout getCheckout() {
        return mCheckout;
    }

    public void setCheckout(Checkout checkout) {
        mCheckout = checkout;
    }

    public Checkin getCheckin() {
        return mCheckin;
    }

    public void setCheckin(Checkin checkin) {
        mCheckin = checkin;
    }

    public Branch getBranch() {
        return mBranch;
    }

    public void setBranch(Branch branch) {
        mBranch = branch;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_overview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview_store, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is kept as the context for Toasts, the connectivity check and the
        // activities adapter in later async callbacks.
        mContext = getActivity();

        if (getView() != null) {

            bottomSheet = getView().findViewById(R.id.bottom_sheet);
            mChart = (PieChart) getView().findViewById(R.id.pie_chart);
            mChart.setNoDataText("No sales target information available");

            mImageView = (ImageView) getView().findViewById(R.id.branch_image);
            textBranchName = (TextView) getView().findViewById(R.id.branch_name);
            mLastCheckin = (TextView) getView().findViewById(R.id.last_checkin);
            mControlContainer = (LinearLayout) getView().findViewById(R.id.controlContainer);
            mLoadingStatus = (LinearLayout) getView().findViewById(R.id.progress_status);
            mBlankState = (LinearLayout) getView().findViewById(R.id.blank_slate_view);
            lineLoadingActivitiesProgress = (LinearLayout) getView().findViewById(R.id.progress_status_activities);
            listViewActivities = (ListView) getView().findViewById(R.id.listActivities);
            mPromotionsCount = (TextView) getView().findViewById(R.id.promotion_text_view);
            mDocumentsCount = (TextView) getView().findViewById(R.id.Document_text_view);
            mNotesCount = (TextView) getView().findViewById(R.id.Notes_text_view);
            mStaffCount = (TextView) getView().findViewById(R.id.Staff_text_view);
            mConversion = (TextView) getView().findViewById(R.id.conversion);
            mTarget = (TextView) getView().findViewById(R.id.target);
            salesTargetsByChannelListView = (ListView) getView().findViewById(R.id.sales_targets_by_channel);
            targetWrapper = (LinearLayout) getView().findViewById(R.id.target_wrapper);

            lineContainer1 = (LinearLayout) getView().findViewById(R.id.container1);
            lineContainer2 = (LinearLayout) getView().findViewById(R.id.container2);
            lineContainer3 = (LinearLayout) getView().findViewById(R.id.container3);
            lineContainer4 = (LinearLayout) getView().findViewById(R.id.container4);
            mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_to_refresh_layout);
        }

        // Registered before any data loads, so onScroll can both enable refresh at the top and
        // request more pages once rows exist.
        listViewActivities.setOnScrollListener(this);

        // Started before the refresh listener, adapter and bottom sheet below are set up. The
        // loads finish in background callbacks, which by then find those objects in place.
        loadStoreInformation();

        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset paging so the reload starts at offset 0. The size guard in onScroll is
                // cleared so loading more can trigger again, and the adapter, once a page has made
                // it, is emptied so the first page is not appended to old rows.
                skip = 0;
                mPreviousTotalCount = 0;
                listViewActivities.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                loadStoreActivities();
            }
        };

        // The adapter wraps mTargetList itself, and sharedStoreCount fills that list later.
        targetChannelAdapter = new TargetChannelAdapter(getContext(), mTargetList);
        salesTargetsByChannelListView.setAdapter(targetChannelAdapter);

        // Peek height 0 makes the collapsed sheet fully hidden. The sheet is opened only by the
        // targetWrapper click that sharedStoreCount installs when targets exist.
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing resets the peek height and shows the floating menu again. Any other
                // state, including dragging or expanded, hides the menu, so the menu must be set
                // through setFloatingMenu before the sheet can change state.
                if( newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setPeekHeight(0);
                    mFloatingMenu.showMenuButton(true);
                }else {
                    mFloatingMenu.hideMenuButton(true);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);

        // Each tile passes a fixed number to the host listener's onItemClick. The listener decides
        // what that number selects.
        lineContainer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemClick(1);
            }
        });

        lineContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemClick(3);
            }
        });

        lineContainer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemClick(4);
            }
        });

        lineContainer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemClick(5);
            }
        });

    }

    public void loadStoreInformation() {

        // The getters return these same fields, so the values used below are whatever the host set
        // before the views were created.
        mBranch = getBranch();
        mCheckin = getCheckin();
        mCheckout = getCheckout();

        // Header and check-in text are filled at once from local objects. The counts then load
        // asynchronously, and passing true makes them go on to load the first activity page.
        setLabels();
        setCheckinState();
        checkOnlineStatus(true);
    }

    /**
     * Calls getBranchCounts with the branch id. The reply is handled by sharedStoreCount as an
     * online result. Nothing is requested when no branch is set.
     */
    public void loadStoreCountsOnline(final boolean loadActivities) {
        if (mBranch != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("branchId", mBranch.getObjectId());
            ParseCloud.callFunctionInBackground("getBranchCounts", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    sharedStoreCount(o, e, loadActivities, false);
                }
            });
        }
    }

    /**
     * Hides the progress view, shows the controls and blank state, then loads the counts from the
     * server when online and from the pin when offline.
     */
    public void checkOnlineStatus(final boolean loadActivities) {
        // Runs before the counts arrive, so the controls are visible at once. sharedStoreCount
        // repeats the first two steps when the reply comes in.
        mLoadingStatus.setVisibility(View.GONE);
        mControlContainer.setVisibility(View.VISIBLE);
        mBlankState.setVisibility(View.VISIBLE);
        // The path is chosen once here. sharedStoreCount checks connectivity again before it
        // writes to the cache.
        if (AppStatus.getInstance(mContext).isOnline()) {
            loadStoreCountsOnline(loadActivities);
        } else {
            loadStoreCountsOffline(loadActivities);
        }
    }

    /**
     * Reads the first OfflineStoreCounts object pinned for this user and branch, for example
     * storeCounts + userId + branchId. The object is handed to sharedStoreCount with offline set
     * to true. Without a logged-in user and a branch, nothing is loaded and activities are not
     * started.
     */
    public void loadStoreCountsOffline(final boolean loadActivities) {
        ParseUser user = ParseUser.getCurrentUser();
        boolean hasUserAndBranch = user != null & !(mBranch == null);
        if (hasUserAndBranch) {
            final String pinName = "storeCounts" + ParseUser.getCurrentUser().getObjectId() + mBranch.getObjectId();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("OfflineStoreCounts");
            query.fromPin(pinName);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    sharedStoreCount(parseObject, e, loadActivities, true);
                }
            });
        }
    }

    /**
     * Handles both sources. Online, object is the cloud function's HashMap; offline, it is the
     * cached ParseObject. Targets are cleared first so repeated loads do not duplicate channels.
     * When loadActivities is true, activities are loaded afterwards, even after an error.
     */
    public void sharedStoreCount(Object object, ParseException e, boolean loadActivities, boolean offline) {

        // The target list is emptied even when the call failed, so old channel rows do not stay on
        // screen alongside new ones.
        mLoadingStatus.setVisibility(View.GONE);
        mControlContainer.setVisibility(View.VISIBLE);
        mTargetList.clear();

        if (e == null ) {

            if (object != null) {

                int promotionsCount;
                int notesCount;
                int documentsCount;
                int staffCounts;
                int conversion =0;
                int target =0;

                // The online reply is a map whose count values are Integers. They are cast
                // directly to int.
                if (!offline) {
                    promotionsCount = (int) ((HashMap)object).get("Promotions");
                    notesCount = (int) ((HashMap)object).get("Notes");
                    documentsCount = (int) ((HashMap)object).get("Documents");
                    staffCounts = (int) ((HashMap)object).get("Staff");

                    try {
                        List<HashMap<String,Object>> salesTargets = (List<HashMap<String, Object>>) ((HashMap)object).get("salesTargets");
                        Log.d("Target", "Added target :" + salesTargets);
                        if (salesTargets != null) {
                            // Each entry becomes one Target. actual values add up into conversion
                            // and target values into target. For example, channels with actual 3
                            // and 5 and targets 10 and 20 give conversion 8 and target 30.
                            for (int i = 0; i < salesTargets.size(); i++) {
                                Target newTarget = new Target();
                                for (Map.Entry<String, Object> ob : salesTargets.get(i).entrySet()) {

                                    if (ob.getKey().equalsIgnoreCase("channel")) {
                                        newTarget.setChannel(String.valueOf(ob.getValue()));
                                    }

                                    if (ob.getKey().equalsIgnoreCase("actual")) {
                                        newTarget.setActual(String.valueOf(ob.getValue()));
                                        conversion += (Integer) ob.getValue();
                                    }

                                    if (ob.getKey().equalsIgnoreCase("target")) {
                                        newTarget.setTarget(String.valueOf(ob.getValue()));
                                        target += (Integer) ob.getValue();
                                    }
                                }
                                mTargetList.add(newTarget);
                                Log.d("Target", "Added target :" + newTarget.getChannel());
                                targetChannelAdapter.notifyDataSetChanged();
                            }
                        }

                        // Connectivity is checked again at callback time. The fresh counts replace
                        // the cached copy only if the device is still online.
                        if (AppStatus.getInstance(mContext).isOnline()) {
                            final String pinName = "storeCounts" + ParseUser.getCurrentUser().getObjectId() + mBranch.getObjectId();
                            final ParseObject OfflineStoreCounts = new ParseObject("OfflineStoreCounts");
                            OfflineStoreCounts.put("Promotions", promotionsCount);
                            OfflineStoreCounts.put("Notes", notesCount);
                            OfflineStoreCounts.put("Documents", documentsCount);
                            OfflineStoreCounts.put("Staff", staffCounts);
                            // The raw target list is stored unchanged, so the offline path reads
                            // back the same map structure. Without targets the counts are cached
                            // alone.
                            if (salesTargets != null) {
                                OfflineStoreCounts.put("salesTargets", salesTargets);
                            }

                            updateStoreCountCache(pinName,OfflineStoreCounts);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {

                    // Cached counts come back through getInt from the pinned ParseObject written
                    // by the online branch above.
                    promotionsCount = ((ParseObject)object).getInt("Promotions");
                    notesCount = ((ParseObject)object).getInt("Notes");
                    documentsCount = ((ParseObject)object).getInt("Documents");
                    staffCounts = ((ParseObject)object).getInt("Staff");

                    List<HashMap<String,Object>> salesTargets = (List<HashMap<String, Object>>) ((ParseObject)object).get("salesTargets");

                    if(salesTargets != null) {
                        for (HashMap<String,Object> map : salesTargets) {
                            Target newTarget = new Target();
                            for(Map.Entry<String,Object> ob : map.entrySet()){
                                switch (ob.getKey()){
                                    case "channel" :
                                         // The channel is shown as it came, as online; the counts
                                         // are cast to int. The keys match case-sensitively here,
                                         // unlike the online path.
                                         newTarget.setChannel(String.valueOf(ob.getValue()));
                                          break;
                                    case "actual" :
                                        newTarget.setActual(String.valueOf((int) ob.getValue()));
                                        break;
                                    case "target" :
                                        newTarget.setTarget(String.valueOf((int) ob.getValue()));
                                        break;
                                }
                            }
                            mTargetList.add(newTarget);
                        }
                    }
                    // Called once after all cached targets are added, or on an empty list when
                    // none were cached.
                    targetChannelAdapter.notifyDataSetChanged();
                }

                mPromotionsCount.setText(String.valueOf(promotionsCount));
                mDocumentsCount.setText(String.valueOf(documentsCount));
                mNotesCount.setText(String.valueOf(notesCount));
                mStaffCount.setText(String.valueOf(staffCounts));

                // With at least one target, the summed totals are shown and tapping the summary
                // expands the bottom sheet. Without targets, the chart and the channel list are
                // hidden.
                if (mTargetList.size() > 0) {
                    mConversion.setText(String.valueOf(conversion));
                    mTarget.setText(String.valueOf(target));
                    targetWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                } else {
                    mChart.setVisibility(View.GONE);
                    salesTargetsByChannelListView.setVisibility(View.GONE);
                }
            }
        } else {
            // On an error, counts and targets keep their previous text. Only the target list is
            // already empty.
            LogUtils.LOGD(TAG, e.getLocalizedMessage());
        }
    // Runs after success, empty result or error alike. onResume passes false, so returning to the
    // screen refreshes counts without appending another activity page.
    if (loadActivities) {
            loadStoreActivities();

    }

    }

    /**
     * Channel list inside the bottom sheet. It is bound in onActivityCreated and hidden when there
     * are no targets.
     */
    private ListView salesTargetsByChannelListView;

    private void updateStoreCountCache(String pinName, final ParseObject offLine) {
        // Pinning happens only after unpinning all objects under this name has finished, so the
        // unpin cannot remove the new object. That leaves one cached object per pin name. The new
        // object is pinned even if the unpin reports an error.
        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                offLine.pinInBackground(pinName);
            }
        });
    }

    /**
     * Same replace-by-name step for the activity cache. Each page received online overwrites it,
     * so the pin holds the most recently fetched page.
     */
    private void updateStoreActivityCache(String pinName, final ParseObject offline) {
        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                offline.pinInBackground(pinName);
            }
        });
    }

    public void loadStoreActivitiesOnline(final boolean offline) {
        Map<String, Object> params = new HashMap<>();
        // Offset equals pages received times page size. After one page, skip is 1 and the request
        // starts at item 10.
        int skipAmount = queryLimit * skip;
        params.put("branchId", mBranch.getObjectId());
        params.put("skip", skipAmount);
        ParseCloud.callFunctionInBackground("getBranchActivity", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                storeActivitiesSharedCode(o, e, offline);
            }
        });
    }

    /**
     * Reads the single OfflineActivity object pinned for this user and branch. Its value field
     * holds a raw page as returned by getBranchActivity.
     */
    public void loadStoreActivitiesOffline(final boolean offline) {
        final String pinName = "activities" + ParseUser.getCurrentUser().getObjectId() + mBranch.getObjectId();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("OfflineActivity");
        query.fromPin(pinName);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                storeActivitiesSharedCode(parseObject, e, offline);
            }
        });
    }

    public void storeActivitiesSharedCode (Object object, ParseException e, boolean offline) {

        // The progress row and the refresh spinner are stopped first, so every outcome below,
        // error or success, ends the loading indicators.
        lineLoadingActivitiesProgress.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);

        if (e == null) {
            if (object != null) {
                boolean loadMore = true;
                Object mData = object;

                // Counts any non-null response as a received page, even an empty one. Later online
                // requests then move on by queryLimit.
                skip ++;
                storeViewClassList = new ArrayList<>();

                if (!offline) {
                    // Only online results are cached, and only with a logged-in user, since the
                    // pin name includes the user's object id.
                    if (AppStatus.getInstance(mContext).isOnline() && ParseUser.getCurrentUser() != null) {
                        final String pinName = "activities" + ParseUser.getCurrentUser().getObjectId() + mBranch.getObjectId();
                        final ParseObject offlineStore = new ParseObject("OfflineActivity");
                        offlineStore.put("value", object);
                        updateStoreActivityCache(pinName, offlineStore);
                    }
                } else {
                    Toast.makeText(mContext, "You are currently offline", Toast.LENGTH_LONG).show();
                    mData = ((ParseObject) object).get("value");
                    // The cache holds just one page, and every offline load reads that same
                    // object. The first offline load moves skip from 0 to 1 and shows the rows. A
                    // scroll-triggered second load moves it to 2 and is skipped, so the same rows
                    // are not appended twice.
                    if(skip > 1) {
                        loadMore = false;
                    }
                }

                if (loadMore) {
                    try {
                        // Each element is expected to be a map with a Date under TimeStamp and
                        // Strings under Object, Title and Type. A cast failure is caught below and
                        // shown as a Toast plus the blank state.
                        ArrayList activities = (ArrayList) mData;
                        if (activities.size() > 0) {
                            for (Object data : activities) {
                                StoreOverViewActivityClass storeClass = new StoreOverViewActivityClass(
                                        (Date) ((HashMap) data).get("TimeStamp"),
                                        (String) ((HashMap) data).get("Object"),
                                        (String) ((HashMap) data).get("Title"),
                                        (String) ((HashMap) data).get("Type")
                                );
                                storeViewClassList.add(storeClass);
                            }
                            listViewActivities.setVisibility(View.VISIBLE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            // The first non-empty page creates the adapter over its own list.
                            // Later pages are appended, so a refresh must clear the adapter and
                            // reset skip before it reloads.
                            if (mAdapter == null) {
                                mAdapter = new ListStoreActivitiesAdapter(mContext, storeViewClassList);
                                listViewActivities.setAdapter(mAdapter);
                            }  else {
                                mAdapter.addAll(storeViewClassList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mBlankState.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        LogUtils.LOGD(TAG, ex.getLocalizedMessage());
                        Toast.makeText(mContext, "Something happened please try again", Toast.LENGTH_SHORT).show();
                        mBlankState.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A null result with no error, for example an empty cache, only shows the blank
                // state and leaves skip unchanged.
                mBlankState.setVisibility(View.VISIBLE);
            }
        } else {
            LogUtils.LOGD(TAG, e.getLocalizedMessage());
            Toast.makeText(mContext, "Error loading store activities, please try again", Toast.LENGTH_SHORT).show();
            mBlankState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline loads pass offline true and online loads pass false. The flag reaches
     * storeActivitiesSharedCode, which decides whether to cache or unwrap the result.
     */
    public void loadStoreActivities() {
        if (!AppStatus.getInstance(mContext).isOnline()) {
            loadStoreActivitiesOffline(true);
        } else {
            loadStoreActivitiesOnline(false);
        }
    }

    /**
     * An empty label means neither a check-in nor a check-out exists. Any other label is compared
     * with the checked-in title to choose which record's creation time to show. If that record is
     * missing, the time stays 0.
     */
    public void updateCheckinState(String checkingState) {
        if (!checkingState.equals("")) {
            long createdAtTimeMillis = 0;
            if (checkingState.equals(getString(R.string.title_last_checked_in))) {
                if (mCheckin != null) {
                    createdAtTimeMillis = mCheckin.getCreatedAt().getTime();
                }
            } else {
                if (mCheckout != null) {
                    createdAtTimeMillis = mCheckout.getCreatedAt().getTime();
                }
            }

            // Builds the label plus a relative time such as "5 min. ago", with a minimum
            // resolution of one second and abbreviated units and months.
            mLastCheckin.setText(checkingState + " " + DateUtils.getRelativeTimeSpanString(createdAtTimeMillis, System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH));
            // Once activities have loaded, a check-in change also reloads the activity list from
            // the first page, showing the spinner while it runs.
            if (mAdapter != null) {
                mSwipeRefreshLayout.setRefreshing(true);
                swipeRefreshListener.onRefresh();
            }
        } else {
            mLastCheckin.setText(getString(R.string.title_never_checked_in));
        }
    }

    public void setLabels() {
        if (mBranch != null) {
            // The image is loaded only for a non-empty thumbnail URL. It is scaled to the square
            // image_branch_size dimension and centred inside the view.
            if ((mBranch.getRetailer().getThumbnail() != null) && mBranch.getRetailer().getThumbnail().length() > 0) {
                Picasso.with(getContext()).load(mBranch.getRetailer().getThumbnail())
                        .resizeDimen(R.dimen.image_branch_size, R.dimen.image_branch_size)
                        .centerInside()
                        .into(mImageView);
            }
            if (mBranch.getName() != null) {
                textBranchName.setText(mBranch.getName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against running before the fragment is attached or its views exist. Both calls
        // touch views and resources.
        if (isAdded()) {
            if (getView() != null)  {
                setCheckinState();
                // false refreshes counts without starting an activity load. Paging continues
                // through onScroll and refresh instead.
                checkOnlineStatus(false);
            }
        }

    }

    public void setCheckinState() {
        if (mCheckin != null) {
            if (mCheckout != null) {
                // The later record wins. Equal timestamps count as checked out. A check-in with no
                // check-out always shows as checked in.
                if (mCheckin.getCreatedAt().getTime() > mCheckout.getCreatedAt().getTime()) {
                    updateCheckinState(getString(R.string.title_last_checked_in));
                } else {
                    updateCheckinState(getString(R.string.title_last_checked_out));
                }
            } else {
                updateCheckinState(getString(R.string.title_last_checked_in));
            }
        } else {
            updateCheckinState("");
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The top edge of the first child is 0 when the list is empty. This keeps refresh enabled
        // when there are no rows.
        int topRowVerticalPosition =
                (listViewActivities == null || listViewActivities.getChildCount() == 0) ?
                        0 : listViewActivities.getChildAt(0).getTop();
        // Pull-to-refresh is allowed only when the list is scrolled fully to the top. Otherwise an
        // upward scroll in the list would start a refresh.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

        if (totalItemCount != 0) {
            if (listViewActivities != null) {
                if (mPreviousTotalCount != totalItemCount) {
                    // Loads more when the last visible row reaches the end. With 10 rows, first
                    // visible 5 and 5 visible, 5 + 5 >= 10 triggers a load, and
                    // mPreviousTotalCount becomes 10 so the same size does not trigger again.
                    boolean loadMore =  firstVisibleItem + visibleItemCount >= totalItemCount;
                    if (loadMore) {
                        mPreviousTotalCount = totalItemCount;
                        loadStoreActivities();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * The FloatingMenu is shown when the BottomSheet is collapsed and hidden otherwise.
     * @param floatingMenu the menu to show and hide
     */
    public void setFloatingMenu(FloatingActionMenu floatingMenu) {
        mFloatingMenu = floatingMenu;
    }
}
