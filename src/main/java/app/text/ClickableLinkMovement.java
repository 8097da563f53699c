/*
 * Turns taps on ClickableSpan links in a TextView into clicks and passes everything else to Touch
 * for scrolling. A down event records its Y position, and the matching up event fires the span
 * under the finger only if the finger moved 50 pixels or less vertically, so a drag that starts on
 * a link scrolls instead of clicking. The shared instance keeps that Y in its fields, so every
 * TextView that uses it shares the same down/up state.
 */
package app.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
    public static ClickableLinkMovement mInstance;
    public float mTouchDownY;
    public float mTouchUpY;

    public ClickableLinkMovement() {
        this.mTouchDownY = 0.0f;
        this.mTouchUpY = 0.0f;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterward.
     */
    public static ClickableLinkMovement getInstance() {
        if (mInstance == null) {
            mInstance = new ClickableLinkMovement();
        }
        return mInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_UP and ACTION_DOWN are examined; moves and cancels go straight to
        // Touch for scrolling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding the current scroll, so the offset lookup matches the text under
            // the finger.
            int x = (((int) event.getX()) - widget.getTotalPaddingLeft()) + widget.getScrollX();
            int y = (((int) event.getY()) - widget.getTotalPaddingTop()) + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Finds the spans that cover the character offset under the touch; an empty array
            // means no link is there.
            ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (action == MotionEvent.ACTION_UP) {
                // The drag check uses raw view Y, not the scrolled value, so it measures how far
                // the finger travelled: down at 100 and up at 160 differ by 60, which is over 50,
                // so the click is dropped.
                this.mTouchUpY = event.getY();
                // 纵向滑动超过50像素时不视为点击
                if (this.mTouchDownY - this.mTouchUpY > 50.0f) {
                    link = new ClickableSpan[0];
                } else if (this.mTouchUpY - this.mTouchDownY > 50.0f) {
                    link = new ClickableSpan[0];
                }
            } else {
                this.mTouchDownY = event.getY();
            }
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Selects the link's text range, fires its click and returns true, so Touch
                    // never sees this up event.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    link[0].onClick(widget);
                    return true;
                }
            } else {
                // Clears any link selection left by an earlier tap when the touch is not on a link
                // or was a drag.
                Selection.removeSelection(buffer);
            }
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
