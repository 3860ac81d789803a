/*
 * Gives items in a grid of columnCount columns their spacing: the first row gets a 12dp top gap
 * and later rows 16dp, each item gets 8dp on the left and right, and nothing at the bottom. Dp
 * values are converted to pixels with the context's display metrics each time offsets are asked
 * for.
 */
package com.coloros.videoeditor.caption.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;

public class CaptionLaceItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private int columnCount;

    public CaptionLaceItemDecoration(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Without a context the dp values cannot be converted, so the offsets stay as the
        // superclass set them.
        if (context == null){
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // The column number is only logged; for example, with 4 columns, position 5 is column 2 in
        // the second row and gets the 16dp top.
        int columnNum = (position % columnCount) + 1;
        Debugger.logDebug("CaptionLaceItemDecoration", "position:" + position + "   columnNum:" + columnNum);
        // Positions below columnCount form the first row, which gets the smaller gap to the top
        // edge.
        if(position < columnCount){//第一行的顶部距离
           outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        } else {
            //其他行的内部顶部距离
            outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        }

        //间距等分后的距离,并且每一个item左右边距一致
        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
            .getDisplayMetrics());
        // Equal left and right padding on every item keeps the columns evenly spaced.
        outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
            .getDisplayMetrics());
        outRect.bottom = 0;
    }

}
