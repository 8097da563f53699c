/*
 * Groups contact rows by their index tag. startsSection decides which rows open a group, and both
 * getItemOffsets and onDraw use it, so a 30 dp band is reserved above each such row and its header
 * drawn there. onDrawOver then paints the current group's header over the top of the list, and
 * drawTitle does the painting for both. The decoration keeps the caller's list itself, so it
 * reflects what that list holds at layout time.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsatro.wx.entity.ContactEntity;

import java.util.List;

/**
 * Draws a letter header above the first row of each index tag (the tags IndexBar sets), and keeps
 * the current section's header pinned at the top of the list. Rows without a tag get none.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {

    private final List<ContactEntity> datas;
    private final int titleHeight;
    private final int paddingLeft;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public SectionItemDecoration(Context context, List<ContactEntity> datas) {
        this.datas = datas;
        // The header band is 30 dp high, and the text is indented 10 dp from the band's left edge.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (startsSection(position)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (startsSection(position)) {
                // The header's bottom sits at the child's top minus its top margin, so the band
                // fills the offset just above the row.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - titleHeight, right, bottom, datas.get(position).getBaseIndexTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Pinning needs findFirstVisibleItemPosition, so with any other layout manager no pinned
        // header is drawn.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // When the first visible row has no tag, or the list is empty, no pinned header is drawn.
        if (position < 0 || position >= datas.size() || datas.get(position).getBaseIndexTag() == null) {
            return;
        }
        String tag = datas.get(position).getBaseIndexTag();
        // There is no holder when that position has no laid-out view yet; the pinned header then
        // waits for the next draw.
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        if (holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        // the next section's header pushes this one up
        if (position + 1 < datas.size() && !tag.equals(datas.get(position + 1).getBaseIndexTag())
                && child.getBottom() < top + titleHeight) {
            // With a 90 px band, no top padding and the last row of this section ending at y = 60,
            // the header runs from −30 to 60 and slides off as the next header comes in.
            top = child.getBottom() - titleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, tag);
    }

    /**
     * A null tag never opens a section. A non-null tag opens one at position 0, or wherever it
     * differs from the tag of the row before, a null tag included.
     */
    private boolean startsSection(int position) {
        if (position < 0 || position >= datas.size()) {
            return false;
        }
        String tag = datas.get(position).getBaseIndexTag();
        return tag != null && (position == 0 || !tag.equals(datas.get(position - 1).getBaseIndexTag()));
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        // The paint is shared, so its colour is set again each time: first for the background,
        // then for the text.
        paint.setColor(Color.parseColor("#FFEEEEEE"));
        c.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.parseColor("#FF999999"));
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        // The text starts at the band's left plus 10 dp, and its baseline sits (titleHeight + text
        // height) / 2 below the top: 60 px for a 90 px band and 30 px text.
        c.drawText(tag, left + paddingLeft, top + (titleHeight + bounds.height()) / 2f, paint);
    }
}
