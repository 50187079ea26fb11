/*
 * Hosts a new WebViewFragment as its only pane whenever the base class asks onCreatePane for one,
 * and adds no other behaviour.
 */
package com.telnonix.mobile.android.ui.phone;

import android.support.v4.app.Fragment;

import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.WebViewFragment;

/**
 * The store's page (extra "branchId") shown after a completed survey or checklist.
 */
public class WebViewActivity extends SimpleSinglePaneActivity {

    @Override
    protected Fragment onCreatePane() {
        return new WebViewFragment();
    }
}
