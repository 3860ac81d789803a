/*
 * Wraps another RecyclerView adapter and lays out header views first, then the wrapped items, then
 * footer views. Header and footer views are stored in sparse arrays keyed by view type. Every
 * position and view type query is split three ways against the live counts, and wrapped positions
 * are shifted by the header count before delegating. When attached, it also makes header and
 * footer rows span the full width of grid and staggered layouts.
 */
package com.coloros.common.ui.recycleview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * HeaderAndFooter适配器
 *
 * @param <T> 被包装的适配器类型
 */
public class HeaderAndFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    private static int headerViewTypeStart = 10000000;
    private static int footerViewTypeStart = 20000000;

    protected Context context;
    protected T wrappedAdapter;
    protected OnItemClickListener onItemClickListener;

    /**
     * Keys are the view types reported for these rows and must not equal any view type of the
     * wrapped adapter; otherwise onCreateViewHolder would build a header or footer holder for a
     * wrapped item.
     */
    protected SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    protected SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public HeaderAndFooterAdapter(Context context, T wrappedAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    public T getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public int getItemCount() {
        // Counts are read live from the wrapped adapter and both arrays on every call, so nothing
        // is cached between changes.
        return getWrappedItemCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // SparseArrayCompat keeps keys in ascending order, so header rows appear in order of
            // their view type keys, not in insertion order.
            return headerViews.keyAt(position);
        }

        if (isFooterPosition(position)) {
            // The footer index is the offset past headers and items: with 2 headers, 5 items and 1
            // footer, position 7 maps to footer index 0.
            return footerViews.keyAt(position - getHeaderCount() - getWrappedItemCount());
        }

        int wrappedPostion = position - getHeaderCount();
        return wrappedAdapter.getItemViewType(wrappedPostion);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderType(viewType)) {
            int index = headerViews.indexOfKey(viewType);
            View headerView = headerViews.valueAt(index);
            // Header and footer holders wrap the stored View itself, so no inflation happens here
            // and parent is not used.
            return createHolderForView(headerView);
        }

        if (isFooterType(viewType)) {
            int index = footerViews.indexOfKey(viewType);
            View footerView = footerViews.valueAt(index);
            return createHolderForView(footerView);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            if (isFooterPosition(position)) {
                T adapter = getWrappedAdapter();
                // Header rows get no binding. Footer rows only take their height from the wrapped
                // adapter, and only when it implements LayoutParamInfo and the view already has
                // layout params.
                if (adapter instanceof LayoutParamInfo) {
                    ViewGroup.LayoutParams layoutParam = holder.itemView.getLayoutParams();
                    LayoutParamInfo layParamInfo = (LayoutParamInfo) adapter;
                    if (layoutParam != null) {
                        layoutParam.height = layParamInfo.getLayoutHeight();
                        holder.itemView.setLayoutParams(layoutParam);
                    }
                }
            }
        } else {
            int wrappedPosition = position - getHeaderCount();
            wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
            if (onItemClickListener != null) {
                // The listener is reset on each bind because holders are recycled. It reports the
                // position without headers, as read at click time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        onItemClickListener.onItemClick(adapterPosition - getHeaderCount());
                    }
                });
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The wrapped adapter attaches first, so the span lookup installed below replaces any
        // lookup it set, and every wrapped item then spans one column.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on each holder's layout params
        // as it attaches: true for header and footer rows, false otherwise.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(false);
            }
        }
    }

    private RecyclerView.ViewHolder createHolderForView(View view) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        return holder;
    }

    protected boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    protected boolean isFooterPosition(int position) {
        // No upper bound is checked: any position at or past headers plus wrapped items counts as
        // a footer position.
        int wrappedItemCount = getWrappedItemCount();
        return position >= getHeaderCount() + wrappedItemCount;
    }

    protected boolean isHeaderType(int viewType) {
        return headerViews.indexOfKey(viewType) >= 0;
    }

    protected boolean isFooterType(int viewType) {
        return footerViews.indexOfKey(viewType) >= 0;
    }

    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * 获取LayoutParams信息的接口
     */
    public interface LayoutParamInfo {
        /**
         * 获取layout的高度
         *
         * @return layout的高度
         */
        int getLayoutHeight();
    }

}
