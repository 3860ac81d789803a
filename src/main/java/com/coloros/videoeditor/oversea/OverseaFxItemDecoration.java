/*
 * Adds spacing around each cell of a grid with spanCount columns: 15dp above the first row and
 * 24dp above the others, 15dp on the outer side of the first and last column, and 7.5dp on each
 * inner side, so neighbouring cells end up 15dp apart. The outer side follows the layout
 * direction.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;

public class OverseaFxItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int spanCount;

    public OverseaFxItemDecoration(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (context == null) {
            return;
        }

        // With spanCount 3, position 4 is column 4 % 3 + 1 = 2 and is not in the first row, so it
        // gets 24dp on top and 7.5dp on both sides.
        int pos = parent.getChildAdapterPosition(view);
        int column = pos % spanCount;
        column = column + 1;

        float top;
        float left;
        float right;
        // Positions below spanCount form the first row.
        if (pos < spanCount) {//first row
            top = 15f;
        } else {
            top = 24f;
        }
        if (isFirstColumn(column)) {
            left = 7.5f;
            right = 15f;
            if (!ScreenUtils.isLayoutRtl(context)) {
                left = 15f;
                right = 7.5f;
            }
        } else if (isLastColumn(column)) {
            // The last column's wide margin is on the right in left-to-right layout and moves to
            // the left in right-to-left layout.
            left = 7.5f;
            right = 15f;
            if (ScreenUtils.isLayoutRtl(context)) {
                left = 15f;
                right = 7.5f;
            }
        } else {
            left = 7.5f;
            right = 7.5f;
        }
        // Conversion truncates: 7.5dp at density 3 is 22.5px, stored as 22.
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
