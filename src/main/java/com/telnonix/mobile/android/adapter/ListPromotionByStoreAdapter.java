/*
 * Feeds a ListView with branches through ArrayAdapter. Each branch is drawn with the platform
 * two-line layout: the name on the first line and the address on the second. What a row shows
 * depends only on the branch list passed to the constructor.
 */
package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Promotion;

import java.util.List;

/**
 * The rows of a promotion's stores: each row shows one store's name and address.
 */
public class ListPromotionByStoreAdapter extends ArrayAdapter<Branch> {

    private Promotion mPromotion;

    public ListPromotionByStoreAdapter(Context context, List<Branch> branches) {
        // Resource id 0: getView inflates its own row layout.
        super(context, 0, branches);
    }

    /**
     * The promotion whose stores these are.
     */
    public void setPromotion(Promotion promotion) {
        mPromotion = promotion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when ListView offers one, and a row is inflated only when none
        // is available. There is no view holder, so both text views are looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Returns the branch at this position in the list given to the constructor.
        Branch branch = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(branch.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(branch.getAddress());
        return convertView;
    }
}
