/*
 * Hosts NewSurveyFragment as the single pane, titles the screen from the "survey" intent extra and
 * handles the home button as a back press.
 */
package com.telnonix.mobile.android.ui.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.telnonix.mobile.android.ui.NewSurveyFragment;
import com.telnonix.mobile.android.ui.SimpleSinglePaneActivity;

public class NewSurveyActivity extends SimpleSinglePaneActivity {

    private NewSurveyFragment mNewSurveyFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("survey"));
        // Keeps the fragment returned by getFragment, cast to NewSurveyFragment, so onCreatePane
        // must keep returning that type or the cast fails.
        mNewSurveyFragment = (NewSurveyFragment) getFragment();
    }

    @Override
    protected Fragment onCreatePane() {
        // Returns a new fragment on each call and keeps no reference to it in a field.
        return new NewSurveyFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        switch (item.getItemId()) {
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
