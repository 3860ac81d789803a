/*
 * View holder that caches child views by id in a SparseArray, so repeated getView calls on a
 * recycled row avoid walking the view tree with findViewById each time.
 */
package com.coloros.common.ui;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.data.BaseItemData;

public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {
    protected boolean selected;
    protected SparseArray<View> viewCache = new SparseArray<>();

    public BaseRecycleViewHolder(View view) {
        super(view);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private <T extends View> T findCachedView(int viewId) {
        T view = (T) this.viewCache.get(viewId);
        if (view == null) {
            // An id absent from the layout stores null, and SparseArray.get then returns null
            // again, so that id is searched again on every call.
            view = this.itemView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    public <T extends View> T getView(int viewId) {
        return findCachedView(viewId);
    }

    public void bindData(int position, BaseItemData data) {
    }
}
