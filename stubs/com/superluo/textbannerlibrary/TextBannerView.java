// Stand-in for the TextBannerView of the superluo "textbannerlibrary". Not the
// real library: a plain single-line TextView that shows the given lines one
// after another while it is attached to a window.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends TextView {
    /** Time each line stays on screen, in milliseconds. */
    public static final long INTERVAL_MS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> lines = new ArrayList<String>();
    private int index;
    private boolean attached;

    private final Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            if (lines.size() < 2 || !attached) {
                return;
            }
            index = (index + 1) % lines.size();
            // Sets the text at once with no animation, unlike the library's TextBannerView, which
            // flips its lines in a ViewFlipper with in and out animations.
            setText(lines.get(index));
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Replaces the lines and shows the first one. A null or empty list clears the text.
     * The list is copied, so later changes to it have no effect.
     */
    public void setDatas(List<String> datas) {
        handler.removeCallbacks(nextLine);
        lines.clear();
        if (datas != null) {
            lines.addAll(datas);
        }
        index = 0;
        setText(lines.isEmpty() ? "" : lines.get(0));
        startCycling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startCycling();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(nextLine);
        super.onDetachedFromWindow();
    }

    private void startCycling() {
        handler.removeCallbacks(nextLine);
        if (attached && lines.size() > 1) {
            handler.postDelayed(nextLine, INTERVAL_MS);
        }
    }
}
