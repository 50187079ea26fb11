/*
 * Shows one branch, picked by the hosting activity's intent data, as a six-tab pager with a
 * floating action menu. onCreateView finds the views and reads the labels, then refresh builds the
 * menu and fetches the branch through Parse. Each query reads from a local pin while AppStatus
 * reports offline, and re-pins fresh results while online. Once the branch arrives,
 * loadInformation fetches the latest check-in and then the check-out, so both are known before it
 * updates the overview tab, attaches the pager adapter and sets the check-in button label. Menu
 * clicks are forwarded to the host activity through OnStoreTabClickListener, which onAttach
 * requires it to implement.
 */
package com.telnonix.mobile.android.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.model.Notes;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.model.Staff;

import java.util.List;

import static com.telnonix.mobile.android.util.LogUtils.LOGD;
import static com.telnonix.mobile.android.util.LogUtils.makeLogTag;

public class StoreTabPageFragment extends BaseFragment {

    private static final String TAG = makeLogTag(StoreTabPageFragment.class);
    /**
     * Set by selectFragment when the pager creates page 0; loadInformation pushes new check-in
     * data into it only while it is added.
     */
    private OverviewStoreFragment mOverViewStoreFragment = null;
    /**
     * Set by selectFragment for pages 3 and 5; refreshNotes and refreshStaff act on these
     * instances only while they are added.
     */
    private NotesStoreFragment mNotesStoreFragment = null;
    private StaffStoreFragment mStaffStoreFragment = null;
    /**
     * This is the activity's support fragment manager, not the child manager, and the pager
     * adapter is built on it.
     */
    private FragmentManager fragmentManager = null;
    private View mRoot;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout mLineContent;
    private LinearLayout mLineLoading;
    private LinearLayout mBlankStateView;
    private Context mContext;

    /**
     * This is the host activity, cast in onAttach; every menu click, and each child fragment given
     * it through setCallback, reports through it.
     */
    protected OnStoreTabClickListener mCallback;

    private FloatingActionMenu floatingMenu;
    private FloatingActionButton menuButtonCheckIn;

    /**
     * Tab titles and button labels are read once in onCreateView so that getPageTitle and the
     * query callbacks can use them later.
     */
    private String overviewTitle;
    private String surveyTitle;
    private String promotionsTitle;
    private String notesTitle;
    private String documentsTitle;
    private String staffTitle;
    private String mCheckOutLabel;
    private String mCheckInLabel;

    /**
     * Stays null until the branch query succeeds; refreshPage uses that null to choose between a
     * full refresh and a check-in reload.
     */
    protected Branch mBranch;
    /**
     * Assigned only when its query returns without error, so a failed reload keeps the previous
     * value.
     */
    protected Checkin mCheckin;
    protected Checkout mCheckout;
    /**
     * Set only when the intent extras name a schedule target and that query succeeds, so
     * onCheckInClick may still receive null.
     */
    private ScheduleTarget mScheduleTarget;

    @Override
    public int getTitleResourceId() {
        return R.string.title_store_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.activity_store_tab_page, container, false);
        this.mRoot = root;

        this.viewPager = (ViewPager) mRoot.findViewById(R.id.pager);
        this.mLineContent = (LinearLayout) mRoot.findViewById(R.id.content);
        this.mLineLoading = (LinearLayout) mRoot.findViewById(R.id.progress_status);
        this.mContext = getActivity();
        this.fragmentManager = getActivity().getSupportFragmentManager();
        this.mBlankStateView = (LinearLayout) mRoot.findViewById(R.id.blank_slate_view);

        this.overviewTitle = getString(R.string.title_tab_overview);
        this.surveyTitle = getString(R.string.title_tab_surveys);
        this.promotionsTitle = getString(R.string.title_tab_promotions);
        this.notesTitle = getString(R.string.title_tab_notes);
        this.documentsTitle = getString(R.string.title_tab_documents);
        this.staffTitle = getString(R.string.title_tab_staff);
        this.mCheckOutLabel = getString(R.string.check_out);
        this.mCheckInLabel = getString(R.string.check_in);
        // Runs after every view is found, because its callbacks touch floatingMenu, the loading
        // and blank views, and the pager.
        refresh();
        return root;
    }

    /**
     * Does nothing while detached from an activity. createFloatingMenu must run before queryBranch
     * because the query callback shows or hides floatingMenu.
     */
    public void refresh() {
        if (getActivity() != null) {
            final Uri data = getActivity().getIntent().getData();
            String branchId = Branch.getBranchId(data);
            createFloatingMenu();
            LOGD(TAG, "Branch.getInBackground for branchId: " + branchId);
            queryBranch(branchId);
        }
    }

    /**
     * The user, region and retailer pointers are included so they arrive with the branch. While
     * offline the query reads only the local pin, so a branch that was never pinned ends in the
     * error path below.
     */
    private void queryBranch(String branchId) {
        // The extras are read now so the callback can check them for a schedule target.
        final Bundle bundle = getActivity().getIntent().getExtras();
        ParseQuery<Branch> queryBranch = ParseQuery.getQuery(Branch.class);
        queryBranch.include("user");
        queryBranch.include("region");
        queryBranch.include("retailer");
        // The pin name is keyed by the current user's object id, so cached branches of different
        // accounts stay apart.
        final String branchPinName = "storeByPromotion" + ParseUser.getCurrentUser().getObjectId();

        if (!AppStatus.getInstance(getActivity()).isOnline()) {
            queryBranch.fromPin(branchPinName);
        }

        queryBranch.getInBackground(branchId, new GetCallback<Branch>() {
            public void done(Branch branch, ParseException e) {
                if (e == null) {
                    // A null branch without an error leaves the loading view showing.
                    if (branch != null) {
                        mBranch = branch;
                        // The menu is hidden in createFloatingMenu and appears only once a branch
                        // exists for its buttons to pass on.
                        floatingMenu.showMenu(false);
                        // An online result replaces the cached copy; an offline result came from
                        // that pin and is not pinned again.
                        if (AppStatus.getInstance(mContext).isOnline()) {
                            updateBranchCache(branchPinName, mBranch);
                        }
                        LOGD(TAG, "Branch name: " + mBranch.getName());

                        if (bundle != null) {
                            // When a schedule target id is present, loadInformation runs twice:
                            // once below, and again once the target arrives. The adapter check in
                            // loadInformation stops the pager from being set up a second time.
                            String scheduleTargetId = bundle.getString("scheduleTarget");

                            if (scheduleTargetId != null && !scheduleTargetId.isEmpty()) {
                                ParseQuery<ScheduleTarget> query = ParseQuery.getQuery(ScheduleTarget.class);
                                query.getInBackground(scheduleTargetId, new GetCallback<ScheduleTarget>() {
                                    public void done(ScheduleTarget scheduleTarget, ParseException e) {
                                        if (e == null) {
                                            mScheduleTarget = scheduleTarget;
                                            loadInformation();
                                        }
                                    }
                                });

                            }
                        }

                        loadInformation();
                    }
                } else {
                    // On error the menu and spinner are hidden and the blank slate is shown
                    // instead of the content.
                    floatingMenu.hideMenu(false);
                    mLineLoading.setVisibility(View.GONE);
                    mBlankStateView.setVisibility(View.VISIBLE);
                    LOGD(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Requires mBranch to be set, since the queries and pin names are built from it. Pin names
     * join the kind, user id and branch id, so each user and branch pair caches its own records.
     * The check-out query is nested in the check-in callback so both results are at hand together.
     */
    public void loadInformation() {

        ParseQuery<Checkin> queryCheckin = Checkin.createLightQuery(mBranch);
        final String checkinPinName = "checkin" + ParseUser.getCurrentUser().getObjectId() + mBranch.getObjectId();
        if (!AppStatus.getInstance(mContext).isOnline()) {
            queryCheckin.fromPin(checkinPinName);
        }
        // A query that matches nothing ends with an error here, so mCheckin keeps any earlier
        // value.
        queryCheckin.getFirstInBackground(new GetCallback<Checkin>() {
            @Override
            public void done(Checkin checkin, ParseException e) {
                if (e == null) {
                    mCheckin = checkin;
                } else {
                    LOGD(TAG, e.getLocalizedMessage());
                }

                final ParseUser currentUser = ParseUser.getCurrentUser();
                // The check-out query, and every UI update after it, runs only when both a user
                // and a branch exist.
                if (currentUser != null & mBranch != null) {
                    ParseQuery<Checkout> queryCheckout = Checkout.createLightQuery(mBranch);
                    final String checkoutPinName = "checkout" + currentUser.getObjectId() + mBranch.getObjectId();
                    if (!AppStatus.getInstance(mContext).isOnline()) {
                        queryCheckout.fromPin(checkoutPinName);
                    }
                    queryCheckout.getFirstInBackground(new GetCallback<Checkout>() {
                        @Override
                        public void done(Checkout checkout, ParseException e) {
                            if (e == null) {
                                mCheckout = checkout;
                            } else {
                                LOGD(TAG, e.getLocalizedMessage());
                            }

                            if (AppStatus.getInstance(mContext).isOnline()) {
                                // This passes the callback values rather than the fields; a null
                                // result from a failed query skips its re-pin, so the old pin
                                // stays.
                                updateCheckInCheckOutCache(checkinPinName, checkoutPinName, checkin, checkout);
                            }

                            // The page may not exist yet, or may have been destroyed by the state
                            // adapter; on creation, selectFragment hands it the same values.
                            if (mOverViewStoreFragment != null && mOverViewStoreFragment.isAdded()) {
                                mOverViewStoreFragment.setCheckin(mCheckin);
                                mOverViewStoreFragment.setCheckout(mCheckout);
                                mOverViewStoreFragment.setCheckinState();
                            }

                            // The pager of each new view gets its adapter on the first successful
                            // load. Later calls from refreshPage only update the check-in state and
                            // the menu label.
                            if (viewPager.getAdapter() == null) {
                                if (fragmentManager != null) {
                                    viewPager.setAdapter(new ViewPagerAdapter(fragmentManager));
                                    tabLayout = (TabLayout) mRoot.findViewById(R.id.tabHost);
                                    tabLayout.setupWithViewPager(viewPager);
                                }
                                // Content is revealed and the spinner hidden only on this first
                                // attach; later calls leave visibility alone.
                                mLineContent.setVisibility(View.VISIBLE);
                                mLineLoading.setVisibility(View.GONE);
                            }

                            // A check-in with no check-out, or a check-in newer than the
                            // check-out, offers check-out. For example, a check-in at 10:00 and a
                            // check-out at 09:00 give the check-out label; a check-out at 11:00
                            // gives the check-in label. With no check-in, the label is left
                            // unchanged.
                            if (checkin != null) {
                                if (checkout != null) {
                                    if (checkin.getCreatedAt().getTime() > checkout.getCreatedAt().getTime()) {
                                        menuButtonCheckIn.setLabelText(mCheckOutLabel);
                                    } else {
                                        menuButtonCheckIn.setLabelText(mCheckInLabel);
                                    }
                                } else {
                                    menuButtonCheckIn.setLabelText(mCheckOutLabel);
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * For each non-null record, the pin runs in the unpin callback so it follows the unpin. It
     * runs even when the unpin reports an error, because that error is not checked.
     */
    public void updateCheckInCheckOutCache(String checkInPinName, String checkOutPinName, final Checkin checkin, final Checkout checkout) {
        if(checkin != null){
            checkin.unpinInBackground(checkInPinName, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    checkin.pinInBackground(checkInPinName);
                }
            });
        }

        if(checkout != null){
            checkout.unpinInBackground(checkOutPinName, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    checkout.pinInBackground(checkOutPinName);
                }
            });
        }
    }

    /**
     * The menu starts hidden without animation. Each click closes it with animation and then
     * forwards the field values as they are at click time, not at setup.
     */
    public void createFloatingMenu() {
        floatingMenu = (FloatingActionMenu) mRoot.findViewById(R.id.add_float_button);
        floatingMenu.hideMenu(false);

        menuButtonCheckIn = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item1);
        FloatingActionButton menuButtonChecklist = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item2);
        FloatingActionButton menuButtonSurveys = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item3);
        FloatingActionButton menuButtonNotes = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item5);
        FloatingActionButton menuButtonStaff = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item4);
        FloatingActionButton menuButtonCreditApp = (FloatingActionButton) mRoot
                .findViewById(R.id.menu_item6);

        // The credit app button stays only when FunctionDB returns at least one function for this
        // code.
        if(!displayCreditAppMenuItem()){
            menuButtonCreditApp.setVisibility(View.GONE);
        }

        menuButtonCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onCheckInClick(mBranch, mScheduleTarget, mCheckin, mCheckout);
            }
        });

        menuButtonSurveys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onSurveyClick();

            }
        });

        menuButtonChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onCheckListClick(mBranch);
            }
        });
        menuButtonNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onNotesClick(mBranch);
            }
        });
        menuButtonStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onStaffClick(mBranch);
            }
        });

        menuButtonCreditApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingMenu.close(true);
                mCallback.onCreditAppNewClick(mBranch);
            }
        });
    }

    /**
     * The index follows the tab order of selectFragment, and the scroll is animated.
     */
    public void setCurrentItem(int num) {
        viewPager.setCurrentItem(num, true);
    }

    /**
     * The adapter calls this whenever it needs a page, so each call builds a new fragment, which
     * gets the branch and check-in data as they are at that moment. A position outside 0 to 5
     * returns null; getCount keeps the adapter within that range.
     */
    private BaseFragment selectFragment(int position) {
        BaseFragment baseFragment = null;
        switch (position) {
            case 0:
                mOverViewStoreFragment = new OverviewStoreFragment();
                baseFragment = mOverViewStoreFragment;
                mOverViewStoreFragment.setCallback(mCallback);
                mOverViewStoreFragment.setCheckin(mCheckin);
                mOverViewStoreFragment.setCheckout(mCheckout);
                mOverViewStoreFragment.setBranch(mBranch);
                mOverViewStoreFragment.setFloatingMenu(floatingMenu);
                break;
            case 1:
                PromotionsStoreFragment promotionStoreFragment = new PromotionsStoreFragment();
                baseFragment = promotionStoreFragment;
                promotionStoreFragment.setBranch(mBranch);
                break;
            case 2:
                SurveysStoreFragment surveyStoreFragment = new SurveysStoreFragment();
                baseFragment = surveyStoreFragment;
                surveyStoreFragment.setBranch(mBranch);
                break;
            case 3:
                mNotesStoreFragment = new NotesStoreFragment();
                baseFragment = mNotesStoreFragment;
                mNotesStoreFragment.setBranch(mBranch);
                mNotesStoreFragment.setCallback(mCallback);
                break;
            case 4:
                DocumentsStoreFragment documentStoreFragment = new DocumentsStoreFragment();
                baseFragment = documentStoreFragment;
                documentStoreFragment.setBranch(mBranch);
                break;
            case 5:
                mStaffStoreFragment= new StaffStoreFragment();
                baseFragment = mStaffStoreFragment;
                mStaffStoreFragment.setBranch(mBranch);
                mStaffStoreFragment.setCallback(mCallback);
                break;
        }

        return baseFragment;
    }

    /**
     * Builds a new FunctionDB on the activity for each call and returns true when the list for the
     * code is not empty.
     */
    private boolean displayCreditAppMenuItem() {
        boolean value = false;
        List<Functionality> functionsList = new FunctionDB(getActivity())
                .getAllFunctionsCode("128");
        if (functionsList.size() > 0) {
            value = true;
        }
        return value;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With the instance retained, fields such as mBranch outlive a configuration change, while
        // onCreateView builds a new view, menu and pager.
        super.onActivityCreated(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The state adapter destroys pages out of view and saves their state, so getItem, and with it
     * selectFragment, can run again for the same position.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            return selectFragment(num);
        }


        @Override
        public int getCount() {
            // One page per tab: overview, promotions, surveys, notes, documents and staff.
            return 6;
        }

        /**
         * These positions must stay in step with selectFragment and with getCount when a tab is
         * added or moved.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = overviewTitle;
                    break;
                case 1:
                    title = promotionsTitle;
                    break;
                case 2:
                    title = surveyTitle;
                    break;
                case 3:
                    title = notesTitle;
                    break;
                case 4:
                    title = documentsTitle;
                    break;
                case 5:
                    title = staffTitle;
                    break;
            }
            return title;
        }
    }

    /**
     * Ignored while detached or without a view. Without a branch it repeats the whole flow,
     * including rebuilding the menu; otherwise it reloads only the check-in and check-out.
     */
    public void refreshPage() {
        if (isAdded() && getView() != null) {
            if (mBranch == null) {
                refresh();
            } else {
                loadInformation();
            }
        }
    }

    /**
     * Uses the same unpin-then-pin order as updateCheckInCheckOutCache, and it also pins even when
     * the unpin fails.
     */
    private void updateBranchCache(final String pinName, final Branch branch) {
        branch.unpinInBackground(pinName, new DeleteCallback() {
            public void done(ParseException e) {
                branch.pinInBackground(pinName);
            }
        });
    }

    /**
     * The host activity implements this, and onAttach casts it. The menu buttons here call six of
     * these methods; the child fragments receive the same object through setCallback.
     */
    public interface OnStoreTabClickListener {
        void onCheckListClick(Branch branch);

        void onSurveyClick();

        void onCheckInClick(Branch branch, ScheduleTarget scheduleTarget, Checkin checkin, Checkout checkout);

        void onCreditAppNewClick(Branch branch);

        void onNotesClick(Branch branch);

        void onStaffClick(Branch branch);

        void onItemClick(int position);

        void onNotesAddClick(Notes newNote);

        void onStaffAddClick(Staff newStaff);
    }

    /**
     * Fails at attach time if the host does not implement the listener, rethrowing the cast error
     * with the context in its message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (OnStoreTabClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TicketRequestInformationFragmentListener");
        }
    }

    /**
     * Reruns the notes page's onResume, but only while that page is added; if the page was never
     * created, nothing happens.
     */
    public void refreshNotes(){
        if (mNotesStoreFragment != null && mNotesStoreFragment.isAdded()) {
            mNotesStoreFragment.onResume();
        }
    }

    /**
     * Does the same for the staff page, again only while it is added.
     */
    public void refreshStaff() {
        if (mStaffStoreFragment != null && mStaffStoreFragment.isAdded()){
            mStaffStoreFragment.onResume();
        }
    }
}
