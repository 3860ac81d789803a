/*
 * Base holder for typed list rows: it keeps a public selected flag and offers three empty bind
 * hooks, taking the item list and position plus payloads or a total count, for subclasses to
 * override.
 */
package com.coloros.videoeditor.template.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BaseTypeViewHolder<T> extends RecyclerView.ViewHolder {
    public boolean selected;

    public BaseTypeViewHolder(View view) {
        super(view);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void bindItem(List<T> items, int position) {
    }

    public void bindItemPayloads(List<T> items, int position, List<Object> payloads) {

    }

    public void bindItemCount(List<T> items, int position, int totalCount) {

    }
}
