/*
 * Lets a GridView report the full height of all its rows: when expanded, onMeasure replaces the
 * parent's height spec, and setExpanded switches the mode and asks for a new layout pass.
 */
package com.telnonix.mobile.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, takes the full height of all its rows, so it can sit inside a
 * scrolling card without scrolling itself.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * False by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    private boolean mExpanded;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // Without a new layout pass the height would change only when something else triggered
        // one.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // AT_MOST with the largest size a spec holds lets the grid measure every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
