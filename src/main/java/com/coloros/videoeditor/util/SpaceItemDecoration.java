/*
 * Adds equal left and right spacing to every RecyclerView item except the one at adapter position
 * 0.
 */
package com.coloros.videoeditor.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel offset applied to both sides, so adjacent items end up 2 x spacing apart.
     */
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //头布局不设置padding
        if(parent.getChildAdapterPosition(view)!=0) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
