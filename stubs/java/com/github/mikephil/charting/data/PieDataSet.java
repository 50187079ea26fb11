// Stand-in for MPAndroidChart's PieDataSet (the library is not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie and their colours; the styling setters are ignored.
 */
public class PieDataSet {

    private final List<PieEntry> mValues;
    /**
     * Empty at first, so slices are gray; the library starts with one colour.
     */
    private List<Integer> mColors = new ArrayList<>();

    /**
     * The label is dropped; the library keeps it.
     */
    public PieDataSet(List<PieEntry> values, String label) {
        mValues = values;
    }

    public List<PieEntry> getValues() {
        return mValues;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    /**
     * The colour of slice index; with more slices than colours the list is used again from the
     * start.
     */
    public int getColor(int index) {
        return mColors.isEmpty() ? 0xff888888 : mColors.get(index % mColors.size());
    }

    public void setDrawIcons(boolean drawIcons) {
    }

    public void setSliceSpace(float space) {
    }

    public void setIconsOffset(MPPointF offset) {
    }

    public void setSelectionShift(float shift) {
    }
}
