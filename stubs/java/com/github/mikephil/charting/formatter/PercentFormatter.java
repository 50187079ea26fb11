// Stand-in for MPAndroidChart's PercentFormatter (the library is not served here).
package com.github.mikephil.charting.formatter;

/**
 * Marks values to be shown as percentages; the stand-in chart draws no value texts.
 */
public class PercentFormatter {
}
