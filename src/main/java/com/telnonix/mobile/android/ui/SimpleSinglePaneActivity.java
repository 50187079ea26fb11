/*
 * A base activity that puts exactly one fragment into the content area and keeps a reference to it
 * for subclasses through getFragment. On first creation it asks the subclass for the pane and adds
 * it under PANE_TAG. After a recreation it looks up the restored pane by that tag instead.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen with one fragment pane, created by onCreatePane and shown with an up button; a
 * BaseFragment pane gives the screen its title.
 */
public abstract class SimpleSinglePaneActivity extends BaseActivity {

    private static final String PANE_TAG = "single_pane";

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A saved state means the fragment manager has already restored the pane, and adding
        // another one here would stack a second copy.
        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mFragment, PANE_TAG)
                    .commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentByTag(PANE_TAG);
        }
        // A BaseFragment pane titles the screen, as MainActivity's sections do.
        if (mFragment instanceof BaseFragment) {
            setTitle(((BaseFragment) mFragment).getTitleResourceId());
        }
    }

    /**
     * Called only on first creation, never after a restore.
     */
    protected abstract Fragment onCreatePane();

    public Fragment getFragment() {
        return mFragment;
    }
}
