package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telnonix.mobile.android.model.StoreOverViewActivityClass;

import java.util.List;

/** SKELETON: filled by its issue. */
public class ListStoreActivitiesAdapter extends ArrayAdapter<StoreOverViewActivityClass> {

    public ListStoreActivitiesAdapter(Context context, List<StoreOverViewActivityClass> items) {
        super(context, 0, items);
    }
}
