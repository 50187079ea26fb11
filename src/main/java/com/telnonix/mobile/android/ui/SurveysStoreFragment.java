/*
 * Loads the agency's scorecards sorted by Name and lists them with the store's progress through
 * ListStoreSurveysAdapter. When online, the query goes to the server and the result replaces the
 * local pin named for the user. When offline, the query reads that pin instead, so an offline user
 * sees the last successful online result. It loads once per activity creation.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.adapter.ListStoreSurveysAdapter;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store page's surveys tab: the agency's scorecards with the store's progress in each, read
 * from the pin "scorecards"+userId when offline.
 */
public class SurveysStoreFragment extends StoreTabFragment {
    private static final String TAG = LogUtils.makeLogTag(SurveysStoreFragment.class);

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_surveys;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pin name includes the user's object id, so each user on the device keeps a separate
        // cached copy.
        final String pinName = "scorecards" + ParseUser.getCurrentUser().getObjectId();
        // Online state is read once here and is used both to pick the source and to decide whether
        // to refresh the pin.
        final boolean online = AppStatus.getInstance(getActivity()).isOnline();
        ParseQuery<Scorecard> query = ParseQuery.getQuery(Scorecard.class);
        query.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
        query.orderByAscending("Name");
        if (!online) {
            query.fromPin(pinName);
        }
        query.findInBackground(new FindCallback<Scorecard>() {
            public void done(final List<Scorecard> scorecards, ParseException e) {
                // Only a successful online result refreshes the pin; an offline read or a failure
                // leaves the cached copy as it was.
                if (e == null && online) {
                    // The new copy is pinned inside the unpin's callback, so the old copy is
                    // removed before the new one is stored under the same name.
                    ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
                        public void done(ParseException e) {
                            ParseObject.pinAllInBackground(pinName, scorecards);
                        }
                    });
                } else if (e != null) {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                }
                // The pin refresh above runs before this check, so the cache is updated even when
                // the fragment has already left its activity.
                if (!isAdded()) {
                    return;
                }
                // A failed load gives an empty adapter, which shows the blank slate.
                ListStoreSurveysAdapter adapter = new ListStoreSurveysAdapter(getActivity(),
                        e == null ? scorecards : new ArrayList<Scorecard>());
                // The adapter needs the store in order to show its progress in each scorecard.
                adapter.setBranch(mBranch);
                showList(adapter);
            }
        });
    }
}
