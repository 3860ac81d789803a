package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * [function: Viewholder base class, for various types of view to inherit]
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * viewholder constructor
     * @param itemView root view
     */
    public BaseViewHolder(View itemView) {
        // Subclasses fill the view in bindData and may return null from getContentDescription.
        super(itemView);
    }

    /**
     * [binds content data to the view]
     *
     * @param data Construction parameter data
     * @param pos  Position subscript position
     */
    public abstract void bindData(T data, int pos);


    /**
     * Description：getContentDescription
     * @return return CharSequence
     */
    public abstract CharSequence getContentDescription();
}
