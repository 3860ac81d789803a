/*
 * Sets horizontal insets for items in a staggered grid. An item that is not full-span gets a dp_10
 * left inset when its span index is even and a dp_10 right inset when it is odd. With two columns,
 * this pads the outer edges and leaves no inset on the shared inner edge. Full-span items keep the
 * offsets set by super.
 */
package com.coloros.videoeditor.template.search;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.videoeditor.template.R;

public class SearchResultItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast requires a StaggeredGridLayoutManager; under any other layout manager it throws
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        if (!layoutParams.isFullSpan()) {
            if (spanIndex % 2 == 0) {
                outRect.left = (int) view.getResources().getDimension(R.dimen.dp_10);
                outRect.right = 0;
            } else {
                outRect.left = 0;
                outRect.right = (int) view.getResources().getDimension(R.dimen.dp_10);
            }
        }
    }
}
