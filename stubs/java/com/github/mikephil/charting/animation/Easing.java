// Stand-in for MPAndroidChart's Easing (the library is not served here).
package com.github.mikephil.charting.animation;

/**
 * Names of animation curves; the stand-in chart does not animate.
 */
public class Easing {

    public enum EasingOption {
        /**
         * The library names many more curves.
         */
        EaseInOutQuad
    }
}
