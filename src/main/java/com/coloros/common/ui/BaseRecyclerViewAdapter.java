/*
 * Typed variant of the row adapter: the holder type VH comes from the subclass, every listener
 * callback also receives the adapter, and rows support long clicks. Taps go through the anonymous
 * click handler made in createItemViewHolder. It validates the position and, unless
 * allowDoubleClick is set, applies a fast-click throttle. It calls onItemClicked, then updates
 * selectedPosition and redraws all rows unless the listener called setSelectOnClick(false) during
 * that callback. bindViewHolder installs the long-click handler, binds the item and reapplies the
 * selected state. addItems and clearItems change the adapter's list in place.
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

public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecycleViewHolder> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    protected int selectedPosition = -1;
    protected int clickedViewId = -1;
    /**
     * When true the fast-click check is skipped, so every tap on a valid row is handled.
     */
    protected boolean allowDoubleClick = false;
    protected LayoutInflater inflater;
    /**
     * Stored as a raw type, so the callbacks receive items without the element type.
     */
    protected OnItemClickListener itemClickListener;
    private boolean selectOnClick = true;

    public interface OnItemClickListener<T> {
        void onItemDeselected(BaseRecyclerViewAdapter adapter, int viewId, int position, T item);

        void onItemClicked(BaseRecyclerViewAdapter adapter, View view, int position, T item);

        void onItemSelected(BaseRecyclerViewAdapter adapter, View view, int position, T item, boolean isFromUser);

        boolean onItemLongClicked(BaseRecyclerViewAdapter adapter, View view, int position, T item);
    }

    /**
     * Returning null falls back to a plain BaseRecycleViewHolder, which is then returned as VH;
     * this works only when VH is BaseRecycleViewHolder itself.
     */
    protected abstract VH createCustomViewHolder(ViewGroup parent, int viewType);

    public abstract int getLayoutId();

    public abstract boolean isDeselectable();

    public BaseRecyclerViewAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = createCustomViewHolder(parent, viewType);
        if (holder == null) {
            holder = new BaseRecycleViewHolder(this.inflater.inflate(getLayoutId(), parent, false));
        }
        // Checked at holder creation: holders made before setItemClickListener never respond to
        // taps.
        if (this.itemClickListener != null) {
            BaseRecycleViewHolder clickedHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickIndex = clickedHolder.getAdapterPosition();
                    if (clickIndex >= 0 && clickIndex < BaseRecyclerViewAdapter.this.items.size()) {
                        // The throttle key is view id plus row index. For example, id 100 at row 3
                        // and id 101 at row 2 both give 103 and share one key.
                        if (BaseRecyclerViewAdapter.this.allowDoubleClick || !ClickUtil.isFastClick(v.getId() + clickIndex)) {
                            int viewId = v.getId();
                            BaseRecyclerViewAdapter.this.selectOnClick = true;
                            BaseRecyclerViewAdapter.this.itemClickListener.onItemClicked(BaseRecyclerViewAdapter.this, v, clickIndex, BaseRecyclerViewAdapter.this.items.get(clickIndex));
                            if (BaseRecyclerViewAdapter.this.selectOnClick) {
                                if (BaseRecyclerViewAdapter.this.selectedPosition != clickIndex) {
                                    BaseRecyclerViewAdapter.this.selectedPosition = clickIndex;
                                    BaseRecyclerViewAdapter.this.itemClickListener.onItemSelected(BaseRecyclerViewAdapter.this, v, clickIndex, BaseRecyclerViewAdapter.this.items.get(clickIndex), false);
                                } else if (BaseRecyclerViewAdapter.this.isDeselectable()) {
                                    // Receives clickedViewId from the earlier selecting tap, not
                                    // this tap's view id; selection is cleared after the callback
                                    // returns.
                                    BaseRecyclerViewAdapter.this.itemClickListener.onItemDeselected(BaseRecyclerViewAdapter.this, BaseRecyclerViewAdapter.this.clickedViewId, clickIndex, BaseRecyclerViewAdapter.this.items.get(clickIndex));
                                    BaseRecyclerViewAdapter.this.selectedPosition = -1;
                                } else {
                                    BaseRecyclerViewAdapter.this.selectedPosition = clickIndex;
                                }
                                BaseRecyclerViewAdapter.this.clickedViewId = viewId;
                                // Full redraw so the old and new selected rows both rebind their
                                // selected state.
                                BaseRecyclerViewAdapter.this.notifyDataSetChanged();
                            }
                        } else {
                            Debugger.logWarn("BaseRecyclerViewAdapter", "onItemClick() isDoubleClick pos = " + clickIndex);
                        }
                    } else {
                        Debugger.logDebug("BaseRecyclerViewAdapter", "position is invalid");
                    }
                }
            });
        }
        return (VH) holder;
    }

    public void setSelectOnClick(boolean selectOnClick) {
        this.selectOnClick = selectOnClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) (BaseRecycleViewHolder) holder, position);
    }

    public void bindViewHolder(VH holder, int position) {
        // Replaced on each bind. It uses the position from this bind rather than reading it at tap
        // time. It returns the listener's result, which consumes the long click when true, and
        // returns false when no listener is set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (BaseRecyclerViewAdapter.this.itemClickListener != null) {
                    return BaseRecyclerViewAdapter.this.itemClickListener.onItemLongClicked(BaseRecyclerViewAdapter.this, v, position, BaseRecyclerViewAdapter.this.items.get(position));
                }
                return false;
            }
        });
        bindItem(holder, position, this.items.get(position));
        // Reapplied on each bind because holders are recycled; isSelectable can refuse the
        // highlight.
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

    public void addItems(List<T> items) {
        // Insertion starts at the old size: with 5 items and 3 new ones, it notifies start 5,
        // count 3. The list must be non-null and modifiable.
        int currentPositionStart = this.items.size();
        // Appends to the list the adapter holds, which is the same List object passed to the
        // constructor or to setItems.
        this.items.addAll(items);
        notifyItemRangeInserted(currentPositionStart, items.size());
    }

    public void setAllowDoubleClick(boolean allowDoubleClick) {
        this.allowDoubleClick = allowDoubleClick;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public List<T> getItems() {
        return this.items;
    }

    public T getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public void clearItems() {
        // A null list is tolerated; the redraw still happens.
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Position used as id, so ids shift when items move.
        return (long) position;
    }

    public abstract void bindItem(VH holder, int position, T item);

    public abstract boolean isSelectable(BaseRecycleViewHolder holder);
}
