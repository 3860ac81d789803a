/*
 * Adds spacing around each cell of a grid with spanCount columns: no top margin, 16dp below every
 * cell, 16dp on the outer side of the first and last column, and 8dp on each inner side, so cells
 * end up 16dp apart in both directions. The outer side follows the layout direction.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;

public class OverseaFxItemDecorationSmall extends RecyclerView.ItemDecoration {
    private Context context;
    private int spanCount;

    public OverseaFxItemDecorationSmall(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (context == null) {
            return;
        }

        // With spanCount 4, position 7 is column 7 % 4 + 1 = 4, the last column, so in
        // left-to-right layout it gets 8dp on the left and 16dp on the right.
        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount;
        column = column + 1;

        float top;
        float left;
        float right;
        float bottom;
        top = 0f;
        // With a spanCount of 1, the only column counts as first, so this branch wins and the wide
        // margin goes on the leading side only.
        if (isFirstColumn(column)) {
            left = 8f;
            right = 16f;
            if (!ScreenUtils.isLayoutRtl(context)) {
                left = 16f;
                right = 8f;
            }
        } else if (isLastColumn(column)) {
            left = 8f;
            right = 16f;
            if (ScreenUtils.isLayoutRtl(context)) {
                left = 16f;
                right = 8f;
            }
        } else {
            left = 8f;
            right = 8f;
        }
        // Spacing between rows comes from this bottom margin alone, since the top is always 0.
        bottom = 16f;
        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, context.getResources().getDisplayMetrics());
        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, context.getResources().getDisplayMetrics());
        outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources().getDisplayMetrics());
        outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, context.getResources().getDisplayMetrics());
    }

    private boolean isLastColumn(int column) {
        return column == spanCount;
    }

    private boolean isFirstColumn(int column) {
        return column == 1;
    }
}
