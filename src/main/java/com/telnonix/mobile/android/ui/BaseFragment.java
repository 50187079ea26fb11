/*
 * Abstract fragment base class. Each subclass supplies its title resource. The base class looks up
 * the host activity's floating menu and caches the blank slate view once the activity has been
 * created.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.telnonix.mobile.android.R;

/**
 * Base of the app's fragments: a title resource, the host's floating menu and the blank slate
 * view (R.id.blank_slate_view) shown when a list is empty.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This stays null until onActivityCreated runs, and also stays null when the layout has no
     * R.id.blank_slate_view.
     */
    protected View mBlankSlateView;

    public abstract int getTitleResourceId();

    /**
     * A title that overrides the fragment's own, or 0 when none is set.
     */
    public int getTitleResource() {
        // Subclasses override this to return a title; 0 means none is set.
        return 0;
    }

    public FloatingActionMenu getFloatingMenu() {
        // The lookup goes through getActivity(), so call it only while the fragment is attached.
        // It returns null if the host's layout has no R.id.floating_menu.
        return (FloatingActionMenu) getActivity().findViewById(R.id.floating_menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null when onCreateView returned no view, and in that case mBlankSlateView
        // keeps its null value.
        if (getView() != null) {
            mBlankSlateView = getView().findViewById(R.id.blank_slate_view);
        }
    }
}
