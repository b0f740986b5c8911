/*
 * Draws a horizontal divider drawable under every visible RecyclerView item and reserves the
 * divider's height below each item.
 */
package com.zenvator.education.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvator.education.R;

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public RecyclerDividerDecoration(Context context) {
        divider = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.edu_divider_recycler_shape);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width between its paddings; onDrawOver runs after the items
        // are drawn, so the divider sits on top of them.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin: a bottom of 120, a margin of 4 and a 2 px
            // drawable give a divider from 124 to 126.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last included, gets space equal to the drawable's intrinsic height below
        // it.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
