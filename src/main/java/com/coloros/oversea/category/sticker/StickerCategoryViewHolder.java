/*
 * Holds the sticker item's extra views: the corner mark, the task icon and the countdown view.
 * They are found once in the inflated layout, and the adapter toggles them.
 */
package com.coloros.oversea.category.sticker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.countdownview.CountdownView;
import com.coloros.oversea.category.base.ui.viewholder.EffectCategoryViewHolder;
import com.coloros.videoeditor.main.R;

/**
 * StickerCategory RecyclerView Item ViewHolder
 *
 */
public class StickerCategoryViewHolder extends EffectCategoryViewHolder {
    public ImageView taskIcon2;
    public TextView taskMarkView;

    public CountdownView countdownView;

    public StickerCategoryViewHolder(View relateView) {
        super(relateView);
        // Unclipped children may draw outside this item's bounds.
        if (relateView instanceof ViewGroup) {
            ((ViewGroup) relateView).setClipChildren(false);
        }
        this.taskMarkView = relateView.findViewById(R.id.tv_sticker_tab_mark);
        this.taskIcon2 = relateView.findViewById(R.id.oversea_item_icon_task);
        this.countdownView = relateView.findViewById(R.id.oversea_item_countdownView);
        // Both start hidden; the adapter's bindItem sets their visibility on every bind.
        this.taskIcon2.setVisibility(View.GONE);
        this.countdownView.setVisibility(View.GONE);
    }
}
