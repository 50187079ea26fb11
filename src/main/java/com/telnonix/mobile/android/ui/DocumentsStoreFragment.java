package com.telnonix.mobile.android.ui;

import com.telnonix.mobile.android.model.Branch;

/** SKELETON: filled by its issue. */
public class DocumentsStoreFragment extends BaseFragment {

    @Override
    public int getTitleResourceId() {
        return 0;
    }

    public void setBranch(Branch branch) {
    }
}
