/*
 * Makes room for a divider after each item and paints a light-grey line into that room.
 * getItemOffsets reserves the space and onDraw fills exactly that strip, beneath the item views.
 * Any orientation other than LinearLayoutManager.VERTICAL is handled as horizontal.
 */
package app.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A 1 px divider line after every row: below it for a vertical list (orientation 1), at its right
 * for a horizontal one (0).
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * One pixel, not dp, so the line is a hairline at every screen density.
     */
    private static final int DIVIDER = 1;
    private final int orientation;
    private final Paint paint = new Paint();

    public ItemSpacingDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.parseColor("#FFE5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The last item gets the gap as well, so the list ends with a divider.
            outRect.set(0, 0, 0, DIVIDER);
        } else {
            outRect.set(0, 0, DIVIDER, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line spans the width inside the parent's left and right padding, in the 1 px
                // strip just below the child's bottom.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + DIVIDER, paint);
            } else {
                // The vertical counterpart: a 1 px strip just right of the child, between the
                // parent's top and bottom padding.
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + DIVIDER, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
