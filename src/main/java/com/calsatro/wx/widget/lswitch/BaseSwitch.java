/*
 * Wraps SwitchCompat so callers receive only the new checked state. The constructor installs the
 * one CompoundButton listener, which forwards each change to whatever OnCheckedListener is set at
 * that moment and drops it when none is.
 */
package com.calsatro.wx.widget.lswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch that reports each change of its state, whether made by a tap or by
 * setChecked, to one OnCheckedListener.
 */
public class BaseSwitch extends SwitchCompat {

    public interface OnCheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    public OnCheckedListener onCheckedListener;

    public BaseSwitch(Context context) {
        this(context, null);
    }

    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed once here; it reads the field on every change, so a listener set later, or
        // cleared to null, takes effect without reinstalling.
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckedListener != null) {
                    onCheckedListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.onCheckedListener = listener;
    }
}
