package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Promotion;

import java.util.List;

/** SKELETON: filled by its issue. */
public class ListPromotionByStoreAdapter extends ArrayAdapter<Branch> {

    public ListPromotionByStoreAdapter(Context context, List<Branch> branches) {
        super(context, 0, branches);
    }

    public void setPromotion(Promotion promotion) {
    }
}
