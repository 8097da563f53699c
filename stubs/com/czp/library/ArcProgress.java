// Stand-in for the ArcProgress view of the czp "library". Not the real
// library: a small view that draws a grey background arc, a progress arc
// (0..100) over it, and then lets an OnCenterDraw callback draw the centre.
package com.czp.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    /** Draws the centre of the view after both arcs are drawn. */
    public interface OnCenterDraw {
        /**
         * @param canvas      the canvas of the view
         * @param rectF       the oval the arcs are drawn in
         * @param x           x of the centre of the oval
         * @param y           y of the centre of the oval
         * @param storkeWidth stroke width of the arcs, in pixels
         * @param progress    current progress, 0..100
         */
        void draw(Canvas canvas, RectF rectF, float x, float y, float storkeWidth, int progress);
    }

    private static final int MAX = 100;
    // The arc opens at the bottom: it starts at 135 degrees and spans 270 degrees.
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int DEFAULT_SIZE_DP = 120;
    private static final int STROKE_DP = 8;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int progress;
    private OnCenterDraw onCenterDraw;

    public ArcProgress(Context context) {
        this(context, null);
    }

    /**
     * Only standard View attributes take effect here. The library's own XML attributes are not
     * read, so colors, stroke width and arc angles stay at the fixed values below.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_DP * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.rgb(0xE0, 0xA8, 0x30));
    }

    /** Sets the progress; values outside 0..100 are clamped. Call on the UI thread. */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setOnCenterDraw(OnCenterDraw onCenterDraw) {
        this.onCenterDraw = onCenterDraw;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - strokeWidth;
        if (diameter <= 0) {
            return;
        }
        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        float radius = diameter / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        if (progress > 0) {
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        }
        if (onCenterDraw != null) {
            onCenterDraw.draw(canvas, oval, centerX, centerY, strokeWidth, progress);
        }
    }
}
