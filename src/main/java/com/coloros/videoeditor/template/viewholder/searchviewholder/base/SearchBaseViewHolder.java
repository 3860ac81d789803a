/*
 * Abstract RecyclerView holder that keeps its item view and a position fixed when it is built;
 * subclasses render one data item of type T through bind, which also receives a position.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchBaseViewHolder<T> extends RecyclerView.ViewHolder {

    private View view;
    private int position = -1;

    public SearchBaseViewHolder(View view, int position) {
        super(view);
        this.view = view;
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public int getHolderPosition() {
        return position;
    }

    public abstract void bind(T data, int position);
}
