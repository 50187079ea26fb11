/*
 * Declares only the two XML-inflation constructors, so the view can be named in layouts and takes
 * its attributes and style from there; all drawing is ImageView's.
 */
package com.telnonix.mobile.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a photo grid cell; a plain ImageView.
 */
public class BezelImageView extends ImageView {

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
