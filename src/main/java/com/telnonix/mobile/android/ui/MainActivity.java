package com.telnonix.mobile.android.ui;

import com.telnonix.mobile.android.model.ApplicationSection;
import com.telnonix.mobile.android.model.Branch;

import java.util.List;

/** SKELETON: filled by its issue. */
public class MainActivity extends BaseActivity implements MyStoresFragment.MyStoresFragmentListener,
        StoreCodeFragment.storeCodeFragmentListener {

    @Override
    public void onBranchItemClick(Branch item) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubmitStoreCode(List<ApplicationSection> sections, String input) {
    }
}
