/*
 * Adds a fixed gap below every grid item and sets no horizontal inset.
 */
package com.coloros.videoeditor.sticker;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickerItemNewDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace;

    /**
     * The gap is in pixels; the favorites screen passes its dp_10 dimension.
     */
    public StickerItemNewDecoration(int space) {
        bottomSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = bottomSpace;
    }
}
