/*
 * Holder for separator rows; binding ignores its data and position and does nothing, and the
 * content description is always null.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.view.View;

/**
 * [function: Separator_Item,Inherit BaseViewHolder]
 */
public class SeparatorViewHolder extends BaseViewHolder {

    public SeparatorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(Object data, int pos) {

    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }
}
