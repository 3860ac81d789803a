/*
 * Generic RecyclerView adapter base that holds a list of items and a single selected index, and
 * routes row taps to an OnItemClickListener. Holders come from createCustomViewHolder or, when
 * that returns null, from inflating getLayoutId(). A tap first calls onItemClicked, then, unless
 * the listener called setSelectOnClick(false) during that callback, updates selectedPosition and
 * redraws every row. bindViewHolder then marks the selected row's view as selected. Subclasses
 * supply the layout, the per-item binding and whether rows can be deselected or highlighted.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;

import java.util.List;

public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    /**
     * -1 means no selection; bindViewHolder compares each position to this value, so -1 highlights
     * no row.
     */
    protected int selectedPosition = -1;
    /**
     * View id from the last tap that went through selection handling; the next deselect passes it
     * to onItemUnselected, so that callback gets the previous tap's id, not the current one.
     */
    protected int clickedViewId = -1;
    protected LayoutInflater inflater;
    protected OnItemClickListener<T> itemClickListener;
    /**
     * Reset to true before every onItemClicked, so a listener that calls setSelectOnClick(false)
     * inside that callback skips selection for that one tap only.
     */
    private boolean selectOnClick = true;

    public interface OnItemClickListener<T> {
        void onItemSelected(View view, int position, T item, boolean isFromUser);
        void onItemUnselected(int viewId);
        void onItemClicked(View view, int position, T item);
        default void onItemCleared(View view, int position, T item) {
        }
    }

    public BaseRecycleAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = createCustomViewHolder(parent, viewType);
        if (holder == null) {
            holder = new BaseRecycleViewHolder(inflater.inflate(getLayoutId(), parent, false));
        }
        // The listener is checked when the holder is created, so holders created before
        // setItemClickListener never get a click handler; set the listener before the list is
        // shown.
        if (itemClickListener != null) {
            BaseRecycleViewHolder clickedHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than bind time, so it follows moved
                    // rows; it can be -1 for a holder being removed, which handleItemClick
                    // rejects.
                    handleItemClick(clickedHolder, view, clickedHolder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Trace: selectedPosition 2, tap row 2 with isDeselectable true gives onItemUnselected,
     * onItemCleared, then selectedPosition -1. Tap row 2 again and it becomes 2 with
     * onItemSelected(isFromUser false). With isDeselectable false, tapping the selected row keeps
     * it selected and fires only onItemClicked.
     */
    protected void handleItemClick(BaseRecycleViewHolder holder, View view, int position) {
        if (position >= 0 && position < this.items.size()) {
            // Rapid repeat taps are dropped here and only logged; no listener method runs for
            // them.
            if (!ClickUtil.isFastClick()) {
                int viewId = view.getId();
                T item = this.items.get(position);
                this.selectOnClick = true;
                this.itemClickListener.onItemClicked(view, position, item);
                if (this.selectOnClick) {
                    if (this.selectedPosition != position) {
                        this.selectedPosition = position;
                        this.itemClickListener.onItemSelected(view, position, item, false);
                    } else if (isDeselectable()) {
                        this.itemClickListener.onItemUnselected(this.clickedViewId);
                        this.itemClickListener.onItemCleared(view, position, item);
                        this.selectedPosition = -1;
                    } else {
                        this.selectedPosition = position;
                    }
                    this.clickedViewId = viewId;
                    // A full rebind is needed so both the previously selected row and the new one
                    // refresh their selected state.
                    notifyDataSetChanged();
                }
            } else {
                Debugger.logWarn("BaseRecycleAdapter", "onItemClicked isDoubleClick pos = " + position);
            }
        } else {
            Debugger.logDebug("BaseRecycleAdapter", "onItemClicked position is invalid");
        }
    }

    public void setSelectOnClick(boolean selectOnClick) {
        this.selectOnClick = selectOnClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        bindItem(holder, position, this.items.get(position));
        // Selected state is reapplied on every bind because holders are recycled between rows;
        // isSelectable lets a subclass refuse the highlight for a given row.
        holder.itemView.setSelected(position == this.selectedPosition && isSelectable(holder));
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Sets the selection in code: no listener callback fires, the rows are only redrawn.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public List<T> getItems() {
        return this.items;
    }

    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing; the list itself must not be null
        // here.
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items shift.
        return position;
    }

    public void onReset() {
    }

    public abstract void bindItem(BaseRecycleViewHolder holder, int position, T item);

    public abstract int getLayoutId();

    public abstract boolean isDeselectable();

    public abstract boolean isSelectable(BaseRecycleViewHolder holder);
}
