/*
 * Generic RecyclerView adapter that keeps its own list of beans, builds holders through a supplied
 * factory and lets each holder bind its bean. It also tracks one checked position: binding picks
 * up a bean that reports itself checked, and setCheckedPosition moves the checked flag between
 * beans and refreshes both rows. Clicks go through the adapter, which turns the clicked view into
 * an adapter position using the RecyclerView given at construction.
 */
package com.coloros.videoeditor.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseAdapter<DataBean,VH extends BaseAdapter.BaseVH<DataBean>> extends RecyclerView.Adapter implements View.OnClickListener {

    private List<DataBean> items = new ArrayList<>();

    private int checkedPosition = -1;
    private CreateVHCallback<DataBean,VH> vhCreator;
    private RecyclerView recyclerView;

    private DiffCallback<DataBean> diffCallback;

    // 点击事件
    private OnItemClickListener<DataBean> itemClickListener;


    public abstract static class BaseVH<DataBean> extends RecyclerView.ViewHolder implements BindCallback<DataBean> {
        public BaseVH(ViewGroup parent, int viewType) {
            // The viewType value is used directly as the layout resource id to inflate, without
            // attaching the view to the parent.
            super(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        public <T extends View> T findView(int viewId) {
            return itemView.findViewById(viewId);
        }
    }

    public abstract static class DiffCallback<DataBean> extends DiffUtil.Callback {
        private List<DataBean> oldList;
        private List<DataBean> newList;


        public List<DataBean> getOldList() {
            return oldList;
        }

        public List<DataBean> getNewList() {
            return newList;
        }
    }

    public interface OnItemClickListener<DataBean> {
        void onItemClick(View view, int position);
    }

    public interface CreateVHCallback<DataBean,VH extends BaseVH<DataBean>> {
        VH createViewHolder(ViewGroup parent, int viewType);
    }

    public BaseAdapter(RecyclerView recyclerView, CreateVHCallback<DataBean, VH> creator) {
        this.recyclerView = recyclerView;
        this.vhCreator = creator;
    }

    public interface OnItemChecked {

        void setChecked(boolean isChecked);

        boolean isChecked();
    }

    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        return vhCreator.createViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(BaseVH<DataBean> holder, int position) {
        // If several bound beans report checked, the last one bound becomes checkedPosition.
        holder.bind(items.get(position));
        if (items.get(position) instanceof OnItemChecked) {
            if (((OnItemChecked) items.get(position)).isChecked()) {
                checkedPosition = position;
            }
        }
        // The click listener is attached only at bind time, so a listener set later reaches rows
        // only once they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseVH<DataBean>) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view whose
            // position is not known, and that value is passed on as is.
            itemClickListener.onItemClick(v, recyclerView.getChildAdapterPosition(v));
        }
    }

    public void setDiffCallback(DiffCallback<DataBean> callback) {
        this.diffCallback = callback;
    }

    public List<DataBean> getItems() {
        // Returns the live list, so changes made through it are not announced to the RecyclerView.
        return items;
    }

    public DataBean getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public void setCheckedPosition(int checkedPosition) {
        // Example with six items, checked 2, called with 5: bean 2 is unchecked and row 2
        // refreshed, then bean 5 is checked and row 5 refreshed, and 5 is stored. Passing -1 only
        // clears the old position; any value, even one out of range, is stored.
        if (this.checkedPosition >= 0 && this.checkedPosition < items.size()) {
            DataBean oldDataBean = items.get(this.checkedPosition);
            if (oldDataBean instanceof OnItemChecked) {
                ((OnItemChecked) oldDataBean).setChecked(false);
            }
            notifyItemChanged(this.checkedPosition);
        }
        if (checkedPosition >= 0 && checkedPosition < items.size()) {
            DataBean dataBean = items.get(checkedPosition);
            if (dataBean instanceof OnItemChecked) {
                ((OnItemChecked) dataBean).setChecked(true);
            }
            notifyItemChanged(checkedPosition);
        }
        this.checkedPosition = checkedPosition;
    }

    public void selectPosition(int newPosition) {
        // Skips the work when the position is already checked.
        if (newPosition == checkedPosition) {
            return;
        }
        setCheckedPosition(newPosition);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener<DataBean> listener) {
        itemClickListener = listener;
    }
}
