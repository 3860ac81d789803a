/*
 * Draws a sticky date header on top of a RecyclerView that uses a GridLayoutManager. The
 * constructor styles, measures and lays out a detached TextView at screen width, and onDrawOver
 * paints it onto the canvas each frame. Each frame, updateHeader first takes the title from the
 * first visible holder's content description and decides visibility. drawHeader then slides the
 * header up when a date row reaches it and draws a divider under it. stickyView and currentTitle
 * carry over between frames.
 */
package com.coloros.videoeditor.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.DateItemViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.SeparatorViewHolder;

/**
 * The item decoration for recycler view.
 */

public class FloatingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Added to a row's Y when judging whether that row has reached the header; read from the date
     * text view's top margin.
     */
    private int topMargin = 0;
    /**
     * The last date row seen at the last visible position, kept across frames as the edge that
     * pushes the header up.
     */
    private View stickyView = null;
    /**
     * Title from the first visible holder, copied into the header only while it is not being
     * pushed.
     */
    private CharSequence currentTitle = null;
    private final Paint dividerPaint;
    /**
     * This view is never attached to a window; it is sized by hand and drawn straight onto the
     * RecyclerView canvas.
     */
    private final TextView headerView;

    /**
     * The constructed method for FloatingItemDecoration.
     */
    public FloatingItemDecoration(final Context context) {
        topMargin = context.getResources().getDimensionPixelOffset(R.dimen.timeline_date_text_view_margin_top);
        int horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.timeline_decoration_padding_horizontal);
        int headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.timeline_date_text_view_height);
        // Header width comes from the screen width, not from the RecyclerView width.
        int screenWidth = ScreenUtils.getScreenWidth();
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.timeline_date_text_size);
        headerView = new TextView(context);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        headerView.setTextColor(context.getColor(R.color.timeline_date_text_color));
        headerView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        headerView.setBackgroundColor(context.getColor(R.color.material_time_background));
        headerView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, headerHeight));
        headerView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getColor(R.color.floating_decoration_divider_color));
        probeHeaderViewSize(screenWidth, headerHeight);
    }

    /**
     * A detached view gets no layout pass, so without this exact measure and layout its getWidth
     * and getHeight, which drawHeader relies on, would stay 0.
     */
    private void probeHeaderViewSize(final int screenWidth, final int headerHeight) {
        headerView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /**
     * Set the background color of the header view.
     */
    public void setHeaderBackgroundColor(final int bgColor) {
        // Takes effect on the next onDrawOver, since the header is drawn every frame.
        headerView.setBackgroundColor(bgColor);
    }

    /**
     * Set the text color of the header view.
     */
    public void setHeaderTextColor(final int color) {
        headerView.setTextColor(color);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                               final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Any layout manager other than a grid gets no header.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        updateHeader(parent, gridLayoutManager);
        drawHeader(c, parent, gridLayoutManager);
    }

    private void updateHeader(final RecyclerView recyclerView, final GridLayoutManager
            gridLayoutManager) {
        if (recyclerView == null || gridLayoutManager == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // With an empty adapter, the title and visibility from the previous frame stay unchanged.
        if (adapter.getItemCount() <= 0) {
            return;
        }
        int firstItemVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastItemVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(firstItemVisiblePosition);
        // A first visible holder that is not a BaseViewHolder, or is a separator, also leaves the
        // previous title and visibility in place.
        if (!(vh instanceof BaseViewHolder)) {
            return;
        }
        if (vh instanceof SeparatorViewHolder) {
            return;
        }
        // A date row at the top shows the header only when more than one item is visible; if first
        // and last visible are both 5, it is hidden.
        if (vh instanceof DateItemViewHolder) {
            if (firstItemVisiblePosition != lastItemVisiblePosition) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        // For TimelineDateViewHolder this is the date text, and for TemplateMediaItemViewHolder
        // the item caption.
        currentTitle = ((BaseViewHolder) vh).getContentDescription();
    }

    private void drawHeader(final Canvas c, final RecyclerView recyclerView, final GridLayoutManager
            gridLayoutManager) {
        if (c == null || recyclerView == null || gridLayoutManager == null) {
            return;
        }
        if (headerView.getVisibility() != View.VISIBLE) {
            return;
        }
        c.save();
        int lastItemVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        // stickyView is replaced only when the last visible holder is a date row.
        if (recyclerView.findViewHolderForAdapterPosition(lastItemVisiblePosition) instanceof DateItemViewHolder) {
            stickyView = gridLayoutManager.findViewByPosition(lastItemVisiblePosition);
        }
        int firstItemVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        // While position 0's view plus topMargin is still below the top edge, the list's own first
        // row is on screen and no floating header is drawn.
        if (firstItemVisiblePosition == 0) {
            View view = gridLayoutManager.findViewByPosition(firstItemVisiblePosition);
            if (view != null && view.getY() + topMargin > 0) {
                return;
            }
        }
        int top = 0;
        int headerHeight = headerView.getHeight();
        float bottomY = stickyView != null ? stickyView.getY() + topMargin : 0;
        // A date edge inside the header's height pushes it up: with height 100 and bottomY 40, top
        // is -60 and only the lower 40 px show. The title changes only outside the push, so the
        // outgoing title stays while it slides away.
        if (bottomY > 0 && bottomY < headerHeight) {
            top = (int) bottomY - headerHeight;
        } else {
            headerView.setText(currentTitle);
        }
        c.translate(0, top);
        headerView.draw(c);
        c.restore();
        // The divider is drawn after restore, so its Y adds top explicitly to follow the pushed
        // header's bottom edge.
        float dividerY = top + headerView.getHeight();
        c.drawLine(0, dividerY - 2, headerView.getWidth(), dividerY, dividerPaint);
    }
}
