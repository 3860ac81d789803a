/*
 * Abstract holder for date rows; it adds nothing to BaseViewHolder, so subclasses supply binding
 * and descriptions.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.view.View;

/**
 * [function: Date_Item,Inherit BaseViewHolder]
 */
public abstract class DateItemViewHolder<T> extends BaseViewHolder<T> {

    public DateItemViewHolder(View itemView) {
        super(itemView);
    }
}
