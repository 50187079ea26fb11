/*
 * A common base for the store page's tabs: the host sets the store with setBranch, the tab
 * inflates the shared list layout, and subclasses call showList once their data arrives. showList
 * returns the ListView so that a subclass can attach a click listener to it.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;

/**
 * Base of the store page's list tabs: the store, the tab's list layout, and the list shown with
 * the blank slate when it is empty.
 */
public abstract class StoreTabFragment extends BaseFragment {

    /**
     * Set by the host before loading; subclasses filter their queries by it.
     */
    protected Branch mBranch;

    public void setBranch(Branch branch) {
        mBranch = branch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_tab_list, container, false);
    }

    /**
     * Shows the adapter's rows in place of the spinner, or the blank slate when there are none.
     */
    protected ListView showList(ListAdapter adapter) {
        // Needs the view built in onCreateView; callers run this from load callbacks after
        // checking isAdded.
        ListView list = (ListView) getView().findViewById(R.id.list);
        list.setAdapter(adapter);
        getView().findViewById(R.id.progress_status).setVisibility(View.GONE);
        // adapter.isEmpty decides: zero rows show the blank slate, and any row hides it.
        mBlankSlateView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        return list;
    }
}
