// Stand-in for MPAndroidChart's Description (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * The chart's description label; the stand-in chart draws none, so its settings are ignored.
 */
public class Description {

    /**
     * The library draws its label unless this disables it.
     */
    public void setEnabled(boolean enabled) {
    }
}
