/*
 * Documents tab of a store page. It queries the store's Document rows that are not marked deleted,
 * newest first, and passes them to showList through a ListStoreDocumentsAdapter that is also given
 * the branch.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.adapter.ListStoreDocumentsAdapter;
import com.telnonix.mobile.android.model.Document;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store page's documents tab: the store's documents that are not deleted, newest first.
 */
public class DocumentsStoreFragment extends StoreTabFragment {
    private static final String TAG = LogUtils.makeLogTag(DocumentsStoreFragment.class);

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_documents;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ParseQuery<Document> query = ParseQuery.getQuery(Document.class);
        // mBranch is inherited from StoreTabFragment.
        query.whereEqualTo("branch", mBranch);
        // A not-equal filter also matches rows where "deleted" is unset, so only rows explicitly
        // marked true are left out.
        query.whereNotEqualTo("deleted", true);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<Document>() {
            public void done(List<Document> documents, ParseException e) {
                // Once the fragment is detached, getActivity() can be null, so the callback builds
                // nothing.
                if (!isAdded()) {
                    return;
                }
                if (e != null) {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                    // On an error the list is replaced with an empty one, so the tab still gets an
                    // adapter with zero items instead of no adapter.
                    documents = new ArrayList<>();
                }
                ListStoreDocumentsAdapter adapter = new ListStoreDocumentsAdapter(getActivity(), documents);
                // The adapter is given the branch as well as the documents.
                adapter.setBranch(mBranch);
                showList(adapter);
            }
        });
    }
}
