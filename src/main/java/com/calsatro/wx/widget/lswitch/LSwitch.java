/*
 * Adds nothing to BaseSwitch; it only passes both constructor forms through so layouts can inflate
 * it under its own name.
 */
package com.calsatro.wx.widget.lswitch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch the layouts use (the large-text row of the Mine tab).
 */
public class LSwitch extends BaseSwitch {

    public LSwitch(Context context) {
        super(context);
    }

    public LSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
