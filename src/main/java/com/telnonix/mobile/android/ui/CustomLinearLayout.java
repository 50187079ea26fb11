/*
 * LinearLayout that turns every adapter item into a child view. Each child is tagged with its
 * position and wired to one shared click listener, so the handler finds the tapped item with
 * getTag().
 */
package com.telnonix.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A non-scrolling list for use inside a card: one child per adapter item, tagged with its Integer
 * position and clicked through the listener.
 */
public class CustomLinearLayout extends LinearLayout {

    private View.OnClickListener mListener;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies to the children added by the next setAdapter.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the children with the adapter's items; null leaves the layout empty.
     */
    public void setAdapter(Adapter adapter) {
        // The old children are removed first, so calling this again replaces the items instead of
        // appending to them.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convertView means no view is reused, and the adapter builds a
            // fresh view for every item.
            View child = adapter.getView(i, null, this);
            // The tag is the boxed Integer position, which the listener casts back to find the
            // item.
            child.setTag(i);
            // The listener is read at this moment, so it must be set before setAdapter; setting it
            // later does not change existing children.
            child.setOnClickListener(mListener);
            addView(child);
        }
    }
}
