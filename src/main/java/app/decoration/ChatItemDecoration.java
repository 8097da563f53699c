/*
 * Reserves a 30 dp band above every message that opens a new time group and draws the formatted
 * time, centred, inside it. getItemOffsets and onDraw both decide through showsTime, so the space
 * reserved and the label drawn always agree. The decoration keeps the caller's list itself, so it
 * sees whatever that list holds at layout time.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeFormatter;

import com.calsatro.wx.entity.MessageEntity;

import java.util.List;

/**
 * Draws the time above a chat message when it is the first one or comes 5 minutes or more after
 * the one before, as WeChat does.
 */
public class ChatItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 300000 ms. Differences between getCreateTime values are compared against it, so create times
     * must be in milliseconds.
     */
    private static final long GAP = 5 * 60 * 1000L;
    private final List<MessageEntity> messages;
    private final int timeHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public ChatItemDecoration(Context context, List<MessageEntity> messages) {
        this.messages = messages;
        // 30 dp in pixels, truncated by the cast: 90 px at a density of 3.
        timeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        paint.setColor(Color.parseColor("#FF999999"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the top offset grows; a row that shows no time gets zero on all sides.
        outRect.set(0, showsTime(position) ? timeHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            if (showsTime(position)) {
                // messages.get uses the layout position, which stays valid because showsTime has
                // already rejected any position outside the list.
                String time = TimeFormatter.formatTime(messages.get(position).getCreateTime());
                paint.getTextBounds(time, 0, time.length(), bounds);
                // Puts the baseline so the text sits in the middle of the band above the child.
                // With a 90 px band and 30 px high text, the baseline lies (90 − 30) / 2 = 30 px
                // above the child's top.
                c.drawText(time, parent.getWidth() / 2f, child.getTop() - (timeHeight - bounds.height()) / 2f, paint);
            }
        }
    }

    private boolean showsTime(int position) {
        if (position < 0 || position >= messages.size()) {
            return false;
        }
        // Position 0 always gets a time. Messages at 10:00:00 and 10:05:00 differ by exactly
        // 300000 ms, so the second one shows a time; one at 10:04:59 would not.
        return position == 0 || messages.get(position).getCreateTime() - messages.get(position - 1).getCreateTime() >= GAP;
    }
}
