/*
 * Hosts ComplianceFragment as the single pane of a phone activity and treats the toolbar home
 * button as a back press.
 */
package com.telnonix.mobile.android.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.telnonix.mobile.android.ui.ComplianceFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;
import com.telnonix.mobile.android.ui.WebViewFragment;

public class ComplianceActivity extends SimpleSinglePaneActivity {

    private ComplianceFragment mComplianceFragment;
    private WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getStringExtra("branchId");
        // Both this method and onCreatePane create the fragment only when the field is null, so
        // whichever runs first makes the one instance that the other then uses.
        if (mComplianceFragment == null) {
            mComplianceFragment = new ComplianceFragment();
        }

    }

    @Override
    protected Fragment onCreatePane() {
        if (mComplianceFragment == null) {
            mComplianceFragment = new ComplianceFragment();

        }
        return mComplianceFragment;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {

            // Home acts as a back press and returns true so the event counts as handled; every
            // other item goes to the superclass.
            case android.R.id.home: {
                super.onBackPressed();
                retValue = true;
                break;
            }

            default: {
                retValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retValue;

    }
}
