/*
 * Shows PromotionsStoreFragment for one store. The branch is given to the fragment as an id-only
 * pointer, taken from the intent's data URI before the pane is returned.
 */
package com.telnonix.mobile.android.ui.phone;

import android.support.v4.app.Fragment;

import com.parse.ParseObject;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.ui.PromotionsStoreFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;

/**
 * A store's open promotions: the promotions tab's fragment for the branch in the intent's data.
 */
public class StoresByPromotionActivity extends SimpleSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        PromotionsStoreFragment fragment = new PromotionsStoreFragment();
        // Only the branch's id is known here; the fragment queries the promotions by it.
        fragment.setBranch(ParseObject.createWithoutData(Branch.class, Branch.getBranchId(getIntent().getData())));
        return fragment;
    }
}
