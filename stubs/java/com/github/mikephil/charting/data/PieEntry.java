// Stand-in for MPAndroidChart's PieEntry (the library is not served here).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * One slice: its value and label. The icon is not drawn.
 */
public class PieEntry extends Entry {

    private final float mValue;
    private final String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    public PieEntry(float value, String label, Drawable icon) {
        // The icon is dropped; the library keeps it on the entry.
        this(value, label);
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
