/*
 * Shows the signed-in user's stores as clickable cards in a staggered grid, fetched either through
 * a per-user pin name or through a text search. The host activity must implement
 * MyStoresFragmentListener, because onAttach casts it and every card click and finished load is
 * reported to it. refreshContent runs queryBranches unless searchRecord was set by
 * doFinalSearchQuery. Both paths hand their results to userBranches, which builds cards through
 * initCards and restores a saved scroll position once. Store results fetched while online are
 * written back under the same pin name by updateCache.
 */
package com.telnonix.mobile.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.card.BranchCard;
import com.telnonix.mobile.android.util.LogUtils;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

public class MyStoresFragment extends BaseListFragment {
    private static final String TAG = LogUtils.makeLogTag(MyStoresFragment.class);

    private static final String STATE_POSITION = "position";
    private static final String STATE_TOP = "top";

    /**
     * Counts only the queryBranches callbacks that returned at least one store. Nothing here
     * resets it, so once a load has succeeded, later empty or failed loads no longer bring up the
     * error view.
     */
    private int storeCounter = 0;
    /**
     * While true, refreshContent skips queryBranches so search results are not mixed with the
     * user's stores; pull-to-refresh and onActivityCreated set it back to false.
     */
    public boolean searchRecord = false;

    /**
     * First visible position and its top offset, to restore after a configuration change;
     * INVALID_POSITION means there is nothing left to restore.
     */
    private int mListViewStatePosition;
    private int mListViewStateTop;

    MyStoresFragmentListener mCallback;

    interface MyStoresFragmentListener {
        public void onBranchItemClick(Branch item);
        public void onComplete();
    }

    private final Card.OnCardClickListener mCardListener = new Card.OnCardClickListener() {
        @Override
        public void onClick(Card card, View view) {
            // Every card is built as a BranchCard in initCards, so the cast holds.
            mCallback.onBranchItemClick(((BranchCard) card).getBranch());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (MyStoresFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so the missing interface is obvious from the crash
            // message.
            throw new ClassCastException(activity.toString()
                    + " must implement MyStoresFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_branches_list, container, false);

        // Missing keys fall back to INVALID_POSITION and 0, which makes userBranches skip the
        // scroll restore.
        if (savedInstanceState != null) {
            mListViewStatePosition = savedInstanceState.getInt(
                    STATE_POSITION, ListView.INVALID_POSITION);
            mListViewStateTop = savedInstanceState.getInt(STATE_TOP, 0);
        } else {
            mListViewStatePosition = ListView.INVALID_POSITION;
            mListViewStateTop = 0;
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        searchRecord = false;
                        refreshContent(true);
                    }
                });

        // Initial load of the user's stores, outside search mode.
        searchRecord = false;
        refreshContent(true);
    }

    @Override
    public int getTitleResourceId() {
        // A positive title resource from the base class wins; zero or less falls back to the
        // fragment's own title.
        return getTitleResource() > 0 ? getTitleResource() : R.string.title_my_stores_fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int positionIndex = 0;
        int topIndex = 0;

        if (isAdded()) {
            View v = mListView.getChildAt(0);
            // The top of the first visible child keeps partial scrolling, e.g. a row scrolled 40
            // px off screen gives -40, which setSelectionFromTop later reapplies.
            topIndex = (v == null) ? 0 : v.getTop();
            positionIndex = mListView.getFirstVisiblePosition();

            outState.putInt(STATE_POSITION, positionIndex);
            outState.putInt(STATE_TOP, topIndex);
        }

        super.onSaveInstanceState(outState);
    }

    private void initCards(List<Branch> branches) {
        final ArrayList<Card> cards = new ArrayList<Card>();

        Branch branch;
        for (int i = 0; i < branches.size(); ++i) {
            branch = branches.get(i);

            BranchCard gridcard = new BranchCard(getActivity());
            gridcard.setBranch(branch);
            gridcard.setOnClickListener(mCardListener);
            cards.add(gridcard);
        }

        // The adapter is created once: the first batch wraps it in a scale-in animation adapter
        // tied to the list, and later batches are appended to the existing cards rather than
        // replacing them.
        if (getActivity() != null) {
            if(mCardArrayAdapter == null) {
                mCardArrayAdapter =
                        new CardGridStaggeredArrayAdapter(getActivity(), cards);
                AnimationAdapter animCardArrayAdapter = new ScaleInAnimationAdapter(mCardArrayAdapter);
                animCardArrayAdapter.setAbsListView(mListView);

                mListView.setExternalAdapter(animCardArrayAdapter, mCardArrayAdapter);
            } else {
                mCardArrayAdapter.addAll(cards);
                mCardArrayAdapter.notifyDataSetChanged();
            }
        }
    }

    public void doFinalSearchQuery(String searchText) {
        // Calls the base refresh directly so this class's override does not start queryBranches,
        // then enters search mode.
        super.refreshContent(true);
        searchRecord = true;

        Branch.findInBackground(searchText, false, true,
                new FindCallback<Branch>() {
                    public void done(List<Branch> items, ParseException e) {
                        if (e != null) {
                            // There was an error
                            LogUtils.LOGD(TAG, e.getLocalizedMessage());

                            updateViewVisibility(View.GONE, View.VISIBLE, View.GONE);
                        } else {
                            userBranches(items);
                        }
                    }
                }, getActivity());
    }


    public void queryBranches() {
        // Needs a signed-in user; the pin name is "myStores" followed by that user's object id, so
        // each user keeps a separate pin.
        final String pinName = "myStores" + ParseUser.getCurrentUser().getObjectId();

        Branch.findInBackground(getActivity(), pinName,
                new FindCallback<Branch>() {
                    public void done(List<Branch> items, ParseException e) {
                        if (e != null) {
                            // There was an error
                            LogUtils.LOGD(TAG, e.getLocalizedMessage());

                            updateViewVisibility(View.GONE, View.VISIBLE, View.GONE);
                        } else {
                            // A null or empty result leaves the counter and the cache untouched
                            // and does not call userBranches, so onComplete is not reported on
                            // this path.
                            if(items != null && items.size() > 0) {
                                ++storeCounter;
                                userBranches(items);

                                // The pin is rewritten only when online, so results fetched
                                // offline do not replace it.
                                if (AppStatus.getInstance(getActivity()).isOnline()) {
                                    updateCache(pinName, items);
                                }
                            }
                        }

                        // Stops the pull-to-refresh spinner whether the query succeeded or failed.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // For example, a failed first load leaves the counter at 0 and shows the
                        // error layout, while after an earlier success the existing cards stay in
                        // view.
                        if(storeCounter == 0){
                            updateViewVisibility(View.GONE, View.VISIBLE, View.GONE);
                        }
                    }
                }, getSkipAmount(), true, null);
    }

    private void updateCache(final String pinName, final List<Branch> items) {
        // Unpinning first and pinning in its callback keeps the two steps in order, so the pin
        // ends up holding exactly this list; pinning runs whatever the unpin outcome.
        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(pinName, items);
            }
        });
    }

    /**
     * Expects a non-null list, since size() is called on it directly.
     */
    public void userBranches(List<Branch> branches) {
        mProgressStatus.setVisibility(View.GONE);

        // show the branches returned by the parse query
        if (branches.size() > 0) {
            // Advances the base class's skip amount by one per non-empty batch; queryBranches
            // passes getSkipAmount to its next query.
            incrementSkipAmount(1);
            mBlankSlateView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // Cards need the activity as context, so they are built only while the fragment is
            // attached.
            if (isAdded()) {
                initCards(branches);
            }
        } else {
            // Nothing to show.

            if (mCardArrayAdapter == null) {
                // No existing data either. Show a blank slate. Otherwise leave existing content.
                mBlankSlateView.setVisibility(View.VISIBLE);
            } else {
                if (mCardArrayAdapter.getCount() == 0) {
                    mBlankSlateView.setVisibility(View.VISIBLE);
                }
            }

        }

        // Reported after both empty and non-empty results.
        mCallback.onComplete();

        if (mListViewStatePosition != ListView.INVALID_POSITION && isAdded()) {
            mListView.setSelectionFromTop(mListViewStatePosition, mListViewStateTop);
            // Cleared after the first restore so later batches do not jump back to the saved
            // position.
            mListViewStatePosition = ListView.INVALID_POSITION;
        }
    }

    @Override
    public void refreshContent(boolean init) {
        super.refreshContent(init);

        // In search mode only the base refresh runs and the shown search results are kept.
        if(!searchRecord){
            // Get the logged in user's branches
            queryBranches();
        }
    }
}
