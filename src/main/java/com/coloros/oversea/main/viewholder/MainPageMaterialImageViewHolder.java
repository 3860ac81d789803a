/*
 * Holder for one overseas main-page material card. It looks up the card, preview image, type and
 * badge labels, task icon and countdown once at construction, so binding code can reach them
 * through public fields without repeated findViewById calls.
 */
package com.coloros.oversea.main.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.countdownview.CountdownView;
import com.coloros.videoeditor.main.R;

/**
 * @Desc 海外主页Item。
 */
public class MainPageMaterialImageViewHolder extends RecyclerView.ViewHolder {

    /**
     * 图片视图。
     */
    public ImageView previewImage;

    /**
     * 卡片视图
     */
    public CardView cardView;

    /**
     * 类型视图。
     */
    public TextView typeText;

    /**
     * 标记视图。
     */
    public TextView badgeText;

    /**
     * 任务的视图。
     */
    public ImageView taskIcon;

    /**
     * 任务的倒计时视图。
     */
    public CountdownView countdownView;

    public MainPageMaterialImageViewHolder(View itemView, int showStyle) {
        super(itemView);

        // Every lookup is made on itemView, so a field is null if the inflated layout lacks the
        // matching id.
        cardView = itemView.findViewById(R.id.oversea_main_page_cv);
        previewImage = itemView.findViewById(R.id.oversea_iv_preview);
        typeText = itemView.findViewById(R.id.oversea_item_tv_type);
        badgeText = itemView.findViewById(R.id.oversea_item_tv_badge);
        taskIcon = itemView.findViewById(R.id.oversea_item_icon_task);
        countdownView = itemView.findViewById(R.id.oversea_item_countdownView);
    }
}
