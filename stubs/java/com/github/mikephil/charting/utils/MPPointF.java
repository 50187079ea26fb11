// Stand-in for MPAndroidChart's MPPointF (the library is not served here).
package com.github.mikephil.charting.utils;

/**
 * A point, in chart units.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
