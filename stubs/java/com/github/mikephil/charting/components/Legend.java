// Stand-in for MPAndroidChart's Legend (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the stand-in chart draws none, so its settings are ignored.
 */
public class Legend {

    /**
     * Each enum lacks library values such as TOP, LEFT and HORIZONTAL.
     */
    public enum LegendVerticalAlignment { CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setYOffset(float offset) {
    }

    public void setEnabled(boolean enabled) {
    }
}
