/*
 * Feeds every touch event to a ScaleGestureDetector and a GestureDetector. Both send zoom changes
 * through setZoom, which clamps the value and writes it to scaleX and scaleY, so the zoom field
 * always equals the view's scale. Taps go to the listener set by setOnViewTapListener, if there is
 * one.
 */
package com.calsatro.wx.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.view.ViewTapListener;

/**
 * An ImageView that reports single taps and zooms the whole view (pinch, or a double tap between
 * 1x and 2x), from 1x to 4x around its centre.
 */
public class PhotoView extends AppCompatImageView {

    private ViewTapListener viewTapListener;
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits until no second tap follows, so a double tap zooms
                // without also reporting a tap.
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From 3x a double tap returns to 1x, not to 2x; only at exactly 1x does it go to
                // 2x.
                setZoom(zoom > 1f ? 1f : 2f);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale event multiplies the current zoom. For example, 3.5 times a factor of
                // 1.5 gives 5.25, which setZoom clamps to 4.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        viewTapListener = listener;
    }

    private void setZoom(float value) {
        zoom = Math.max(1f, Math.min(4f, value));
        // Scales the view itself about its pivot, which defaults to the centre; the drawable's
        // matrix is not touched.
        setScaleX(zoom);
        setScaleY(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the view keeps receiving its later move and
        // up events.
        return true;
    }
}
