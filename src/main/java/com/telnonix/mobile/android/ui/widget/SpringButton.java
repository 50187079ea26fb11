/*
 * Declares only the two XML-inflation constructors, so layouts can use this class with their own
 * attributes and style; behaviour is Button's.
 */
package com.telnonix.mobile.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button in forms and on the signature screens; a plain Button.
 */
public class SpringButton extends Button {

    public SpringButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpringButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
