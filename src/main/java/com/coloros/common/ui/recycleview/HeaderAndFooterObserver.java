/*
 * Keeps an empty view in step with a header and footer adapter. Every data change callback runs
 * one refresh that first tells the real inner adapter to refresh, when it is a different object.
 * The refresh then shows the empty view and hides the RecyclerView when the item count is zero, or
 * does the reverse. The count covers only the real adapter's items, or also header and footer rows
 * when they are not excluded.
 */
package com.coloros.common.ui.recycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * headerAndFooter的观察者
 *
 * @param <T> HeaderAndFooter适配器类型
 */
public class HeaderAndFooterObserver<T extends HeaderAndFooterAdapter> extends RecyclerView.AdapterDataObserver {

    protected RecyclerView recyclerView;
    protected View emptyView;
    protected T headerFooterAdapter;
    protected RecyclerView.Adapter adapter;
    /**
     * When true, header and footer rows are ignored, so a list showing only headers still counts
     * as empty.
     */
    protected boolean excludeHeaderFooter = false;

    public HeaderAndFooterObserver(RecyclerView recyclerView, View emptyView, RecyclerView.Adapter adapter, T headerFooterAdapter, boolean excludeHeaderFooter) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.adapter = adapter;
        this.headerFooterAdapter = headerFooterAdapter;
        this.excludeHeaderFooter = excludeHeaderFooter;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setHeaderFooterAdapter(T headerFooterAdapter) {
        this.headerFooterAdapter = headerFooterAdapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        updateEmptyViewVisibility();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        updateEmptyViewVisibility();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateEmptyViewVisibility();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        updateEmptyViewVisibility();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateEmptyViewVisibility();
    }

    @Override
    public void onChanged() {
        updateEmptyViewVisibility();
    }

    protected void updateEmptyViewVisibility() {
        // Nothing happens until a header and footer adapter is set; after that, adapter must be
        // non-null whenever it differs from it.
        if (headerFooterAdapter == null) return;
        if (adapter != headerFooterAdapter) {
            // 真实适配器与包装适配器不同时，通知真实适配器刷新
            adapter.notifyDataSetChanged();
        }
        // With no empty view set, only the inner refresh above happens.
        if (emptyView != null) {
            boolean emptyVisible = getTotalItemCount() == 0;
            if (emptyVisible) {
                emptyView.setVisibility(View.VISIBLE);
                if (recyclerView.getVisibility() != View.INVISIBLE) {
                    // The list is made INVISIBLE rather than GONE, so it keeps its space in the
                    // layout.
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected int getTotalItemCount() {
        int total = 0;
        if (!excludeHeaderFooter) {
            if (headerFooterAdapter instanceof HeaderAndFooterAdapter) {
                // Example: 1 header, 0 items and excludeHeaderFooter false give a total of 1, so
                // the empty view is hidden. With it true the total is 0 and the empty view shows.
                total += headerFooterAdapter.getHeaderCount() + headerFooterAdapter.getFooterCount();
            }
        }
        total += adapter.getItemCount();
        return total;
    }

}
