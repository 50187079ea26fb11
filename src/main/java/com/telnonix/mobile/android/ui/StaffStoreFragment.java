/*
 * Loads the store's staff through Staff's query helpers each time the tab resumes and shows each
 * person's full name in the shared store-tab row layout, with the layout's other views hidden. A
 * failed load falls back to an empty list, so showList hides the spinner and shows the blank
 * slate.
 */
package com.telnonix.mobile.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store page's staff tab: the store's staff by first name. It reloads on every onResume.
 */
public class StaffStoreFragment extends StoreTabFragment {
    private static final String TAG = LogUtils.makeLogTag(StaffStoreFragment.class);

    private StoreTabPageFragment.OnStoreTabClickListener mCallback;

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_staff;
    }

    public void setCallback(StoreTabPageFragment.OnStoreTabClickListener callback) {
        mCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query comes from Staff.createStaffQuery with mBranch, so the store must be set
        // before the tab resumes.
        Staff.findInBackground(new FindCallback<Staff>() {
            public void done(List<Staff> staff, ParseException e) {
                // The reply can arrive after the fragment has left its activity, and getActivity
                // is needed below.
                if (!isAdded()) {
                    return;
                }
                if (e != null) {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                    // Replaces the failed result so the adapter always receives a list.
                    staff = new ArrayList<>();
                }
                showList(new ArrayAdapter<Staff>(getActivity(), 0, staff) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = convertView != null ? convertView
                                : LayoutInflater.from(getContext()).inflate(R.layout.list_item_store_tab, parent, false);
                        ((TextView) row.findViewById(R.id.title)).setText(
                                getItem(position).getFirstName() + " " + getItem(position).getLastName());
                        // Staff rows use only the title line; the other views of the shared row
                        // layout are hidden on every bind, whether the row is fresh or recycled.
                        row.findViewById(R.id.description).setVisibility(View.GONE);
                        row.findViewById(R.id.date).setVisibility(View.GONE);
                        row.findViewById(R.id.imgOptions).setVisibility(View.GONE);
                        return row;
                    }
                });
            }
        }, Staff.createStaffQuery(mBranch));
    }
}
