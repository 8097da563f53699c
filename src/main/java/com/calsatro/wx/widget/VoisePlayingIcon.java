/*
 * Draws four bars whose heights follow a sine wave while playing and all sit at 30% of the view's
 * height when stopped. startAnim posts the ticker, which bumps step, redraws and posts itself
 * again every 120 ms as long as playing stays set. Detaching from the window stops it, so no tick
 * stays queued.
 */
package com.calsatro.wx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Four bars that rise and fall while audio plays, and rest low when stopped.
 */
public class VoisePlayingIcon extends View {

    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int step;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            if (playing) postDelayed(this, 120);
        }
    };

    public VoisePlayingIcon(Context context) {
        this(context, null);
    }

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // WeChat green
        paint.setColor(0xFF1AAD19);
    }

    public void startAnim() {
        // Without this guard a second call would queue a second ticker and the bars would move
        // twice as fast.
        if (playing) return;
        playing = true;
        post(ticker);
    }

    public void stopAnim() {
        playing = false;
        removeCallbacks(ticker);
        // Resetting step makes the next start begin at the same phase; onDraw ignores step while
        // stopped and draws every bar at 0.3.
        step = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four bars and three gaps of equal width share the width: a 70 px view gives 10 px bars
        // starting at 0, 20, 40 and 60.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Each bar's phase is offset by 1.3 radians and each tick adds 0.5, so the bars move
            // out of step; level stays within 0.3..1.0, e.g. step 0, bar 0 gives sin 0 = 0, so
            // 0.3.
            float level = playing ? 0.3f + 0.7f * Math.abs((float) Math.sin(step * 0.5 + i * 1.3)) : 0.3f;
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
