// Stand-in for MPAndroidChart's Highlight (the library is not served here).
package com.github.mikephil.charting.highlight;

/**
 * A selection on the chart; the selected entry itself goes to the listener beside it.
 */
public class Highlight {
}
