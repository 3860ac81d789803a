/*
 * Spreads one horizontal gap over a grid so that every column gets the same total inset and
 * adjacent items are always separated by the full gap. The constructor caps the gap so that
 * spanCount items plus the list padding fit the screen width. Insets are mirrored for
 * right-to-left layouts, and the full gap is added below every item.
 */
package com.coloros.videoeditor.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;

/**
 * 表情列表分割线
 *
 */
public class StickerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "StickerItemDecoration";

    private int spanCount;
    private int space;
    private Context context;

    public StickerItemDecoration(Context context, int spanCount, int space) {
        this.context = context;
        this.spanCount = spanCount;
        this.space = space;
        final int listPaddingStart =
            (int) context.getResources().getDimension(R.dimen.editor_sticker_list_padding_start);
        final int itemSize = (int) context.getResources().getDimension(R.dimen.editor_sticker_list_item_size);
        // Example: screen 1080, padding 24, item size 200 and 4 columns give (1080 - 48 - 800) / 3
        // = 77, so any requested gap above 77 is cut down to 77.
        final int maxSpace = (ScreenUtils.getScreenWidth() - listPaddingStart * 2 - itemSize * this.spanCount)
            / (this.spanCount - 1);
        Debugger.logDebug(TAG, "StickerItemDecoration, space : " + this.space + "; max space : " + maxSpace);
        if (this.space > maxSpace) {
            this.space = maxSpace;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With gap 12 and 4 columns, left/right come out as 0/9, 3/6, 6/3 and 9/0. Each item loses
        // 9 in total, and the two sides of every inner boundary add up to 12; right-to-left swaps
        // left and right.
        int column = position % spanCount;
        if (context != null && ScreenUtils.isLayoutRtl(context)) {
            outRect.left = space - (column + 1) * space / spanCount;
            outRect.right = (column * space) / spanCount;
        } else {
            outRect.left = (column * space) / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
        }
        outRect.bottom = space;
    }
}
