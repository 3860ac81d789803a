/*
 * Adds spacing around each cell of a grid with spanCount columns: 16dp above every row but the
 * first, 16dp on the outer side of the first and last column, and 8dp on each inner side, so
 * neighbouring cells end up 16dp apart. The outer side follows the layout direction.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;

public class OverseaFontItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int spanCount;

    public OverseaFontItemDecoration(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (context == null) {
            return;
        }
        // The adapter position gives the cell's place: with spanCount 4, position 5 is column 5 %
        // 4 + 1 = 2 and row 5 / 4 = 1, so it gets 16dp on top and 8dp on the left and right.
        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount;
        column = column + 1;

        float top;
        float left;
        float right;
        int row = pos / spanCount;
        top = 16;
        if (row == 0) {
            top = 0;
        }
        if (isFirstColumn(column)) {
            left = 8f;
            right = 16f;
            // In left-to-right layout, the first column's wide margin is on the left; in
            // right-to-left layout it is on the right, where that column sits.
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
        // Each dp value is converted to pixels for the display density and truncated; the bottom
        // stays 0.
        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, context.getResources().getDisplayMetrics());
        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, context.getResources().getDisplayMetrics());
        outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources().getDisplayMetrics());
        outRect.bottom = 0;
    }

    private boolean isLastColumn(int column) {
        return column == spanCount;
    }

    private boolean isFirstColumn(int column) {
        return column == 1;
    }
}
