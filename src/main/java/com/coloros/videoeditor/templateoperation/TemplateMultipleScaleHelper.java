/*
 * Keeps one item of a horizontal RecyclerView snapped to the middle and reports which item that
 * is. A LinearSnapHelper picks the centred child, and a scroll listener forwards every
 * scroll-state change to the listener, plus the settled position when scrolling goes idle. attach
 * wires everything up. It adds a one-shot global layout listener that jumps to the pending
 * position after the first layout, so setPendingPosition has to be called before that layout to
 * take effect. The scroll callbacks call positionListener directly, so setPositionListener must
 * run before the first scroll event.
 */
package com.coloros.videoeditor.templateoperation;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

public class TemplateMultipleScaleHelper {

    private Context context;

    private LinearSnapHelper snapHelper = new LinearSnapHelper();

    private TemplateOperationRecyclerView recyclerView;

    private OnCurrentPositionChangeListener positionListener;

    private LinearLayoutManager layoutManager;

    private int pendingPosition;

    private int currentPosition;

    /**
     * Returns without doing anything when given null. In that case the helper stays unattached and
     * scrollToPosition also returns early. The layout manager passed here is the one every later
     * position lookup and the snap search use.
     */
    public void attach(TemplateOperationRecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        if (recyclerView == null) {
            return;
        }

        this.recyclerView = recyclerView;
        this.layoutManager = linearLayoutManager;
        this.context = recyclerView.getContext();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                positionListener.onScrollStateChanged(newState);
                // The position is reported only when scrolling stops, so the listener gets the
                // item that ended up centred rather than every intermediate one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int currentPosition = getCurrentPosition();
                    positionListener.onPositionChanged(currentPosition);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshes the field on every scroll step with whichever child is currently
                // nearest the centre.
                currentPosition = getCurrentPosition();
            }
        });
        // 布局完成后滚动到初始位置
        registerLayoutListener();
        // 禁用RecyclerView原生的OnFling事件，以接管fling事件
        this.recyclerView.setOnFlingListener(null);
        // 关联recyclerView
        snapHelper.attachToRecyclerView(this.recyclerView);

    }

    public void setPositionListener(OnCurrentPositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    private void registerLayoutListener() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the jump happens only on the first global
                // layout and later relayouts don't pull the list back to pendingPosition.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollToPosition(pendingPosition);
            }
        });
    }

    public void scrollToPosition(int targetPosition) {
        if (recyclerView == null) {
            return;
        }

        // The offset is the sum of two dimension resources, truncated to int only after adding.
        // For example, 16.5 + 24.0 gives 40, so the target item's left edge lands 40px from the
        // list's start.
        int padding = (int) (context.getResources().getDimension(R.dimen.template_operation_half_page_padding)
                + context.getResources().getDimension(R.dimen.template_operation_show_left_page_width));
        layoutManager.scrollToPositionWithOffset(targetPosition, padding);
    }

    /**
     * 首次进入到指定位置
     *
     * @param position 条目位置
     */
    public void setPendingPosition(int position) {
        this.pendingPosition = position;
    }

    /**
     * 返回当前吸附在中间位置的条目位置
     */
    public int getCurrentPosition() {
        // findSnapView gives null when no child is laid out, and this method then falls back to
        // position 0.
        View centerView = snapHelper.findSnapView(layoutManager);
        if (centerView != null) {
            return layoutManager.getPosition(centerView);
        }
        return 0;
    }

    /**
     * onScrollStateChanged receives a RecyclerView SCROLL_STATE_* value, passed straight through
     * from the scroll listener.
     */
    public interface OnCurrentPositionChangeListener {
        void onPositionChanged(int position);

        void onScrollStateChanged(int position);
    }
}
