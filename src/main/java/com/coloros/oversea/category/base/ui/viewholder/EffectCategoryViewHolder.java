/*
 * Holds the views of one category row and swaps between a placeholder image and the loaded
 * thumbnail, based on a flag that the adapter's image-load callbacks set.
 */
package com.coloros.oversea.category.base.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.videoeditor.main.R;

/**
 * Effect category list view holder.
 */
public class EffectCategoryViewHolder extends BaseRecycleViewHolder {

    /**
     * Stays with the holder across rebinds until a load callback changes it.
     */
    public boolean imageLoaded = false;
    public ImageView defaultImage = null;
    public ImageView thumbnailImage = null;
    public TextView nameText = null;
    public View relateView = null;
    public ImageView taskIcon = null;
    public TextView countdownText = null;

    /**
     * Constructor.
     *
     * @param view Item view
     */
    public EffectCategoryViewHolder(View view) {
        super(view);
        defaultImage = view.findViewById(R.id.default_img);
        thumbnailImage = view.findViewById(R.id.category_thumbnail_img);
        nameText = view.findViewById(R.id.category_name_txt);
        relateView = view.findViewById(R.id.vs_sticker_relate);
        // Both task views are looked up inside relateView, so the layout must nest them there, or
        // construction fails on a null relateView.
        taskIcon = relateView.findViewById(R.id.oversea_item_icon_task);
        countdownText = relateView.findViewById(R.id.tv_countdown);
    }

    /**
     * Update the visible state of default image and thumbnail image according to whether image is loaded.
     */
    public void updateImageVisibility() {
        defaultImage.setVisibility(imageLoaded ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the thumbnail's laid-out space while the placeholder is
        // shown.
        thumbnailImage.setVisibility(imageLoaded ? View.VISIBLE : View.INVISIBLE);
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
        updateImageVisibility();
    }
}
