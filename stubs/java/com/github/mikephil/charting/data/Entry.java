// Stand-in for MPAndroidChart's Entry (the library is not served here).
package com.github.mikephil.charting.data;

/**
 * One value of a chart; see PieEntry.
 */
public class Entry {
}
