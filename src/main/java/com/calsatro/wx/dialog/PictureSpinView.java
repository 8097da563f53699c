/*
 * Spins a fixed loading image in place while the view is attached. Attaching starts spinTask,
 * which advances angle, invalidates and reposts itself every frameDelay milliseconds. onDraw
 * rotates the canvas by angle about the centre before the image is drawn, and detaching stops the
 * loop.
 */
package com.calsatro.wx.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calsatro.wx.R;

public class PictureSpinView extends ImageView {
    public float angle;
    public int frameDelay;
    public boolean spinning;
    public Runnable spinTask;

    public PictureSpinView(Context context) {
        super(context);
        init();
    }

    public PictureSpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public final void init() {

        // Called after the superclass has applied XML attributes, so this drawable replaces any
        // image given there.
        this.setImageResource(R.drawable.picture_spin_loading);
        frameDelay = 83;
        // Rotates the image by 30 degrees per frame while attached
        spinTask = new Runnable() {
            @Override
            public void run() {
                PictureSpinView.this.angle = PictureSpinView.this.angle + 30.0f;
                // Keeps angle between 0 and 330: from 330 the step gives 360, which wraps to 0, so
                // one turn is 12 frames, about a second at 83 ms.
                PictureSpinView.this.angle = PictureSpinView.this.angle < 360.0f ? PictureSpinView.this.angle : PictureSpinView.this.angle - 360.0f;
                PictureSpinView.this.invalidate();
                // Cleared on detach, which also removes the run already queued.
                if (PictureSpinView.this.spinning) {
                    PictureSpinView.this.postDelayed(this, PictureSpinView.this.frameDelay);
                }
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.spinning = true;
        post(this.spinTask);
    }

    @Override
    public void onDetachedFromWindow() {
        this.spinning = false;
        removeCallbacks(this.spinTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.rotate(this.angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    public void setAnimationSpeed(float speed) {
        // Scales the default 83 ms delay by 1/speed and truncates: speed 2 gives 41 ms, speed 0.5
        // gives 166 ms.
        this.frameDelay = (int) (83.0f / speed);
    }
}
