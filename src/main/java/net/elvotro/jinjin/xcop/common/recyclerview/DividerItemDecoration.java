/*
 * Gives each row a line in a band of empty space above it: getItemOffsets reserves that band and
 * onDraw paints the drawable into it, so the two methods must agree on which rows get a line. The
 * band is the drawable's intrinsic height. For example, with a height of 2 px, row 3 gets
 * outRect.top = 2, and onDraw fills from child.getTop() - 2 down to child.getTop().
 */
package net.elvotro.jinjin.xcop.common.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as a line between the rows of a vertical list, and optionally above the first
 * row and below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Context context, int resId, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = ContextCompat.getDrawable(context, resId);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or animated have no adapter position and get no extra space.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Row 0 gets space above it only when the first divider is wanted, so a plain list has
        // lines only between rows.
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // The last row, counted from the adapter's item count, also reserves space below it for
        // the closing line.
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans only the content width, inside the list's left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Row 0 is tested on its own because a view with no position (-1) must not get the
            // line that belongs to row 0.
            if (position > 0 || (position == 0 && mShowFirstDivider)) {
                int bottom = child.getTop();
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
            // Drawn into the space that getItemOffsets reserved below the last row.
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                int top = child.getBottom();
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
        }
    }
}
