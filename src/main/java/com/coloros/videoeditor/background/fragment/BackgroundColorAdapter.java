/*
 * Turns a list of ColorItemData into color swatches for a RecyclerView, choosing a caption-style
 * or a regular item layout from a flag fixed at construction. Binding loads each swatch image with
 * Glide from the item's RGB source and shows a mask only on the row that matches the inherited
 * selectedPosition.
 */
package com.coloros.videoeditor.background.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.videoeditor.background.data.ColorItemData;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class BackgroundColorAdapter extends BaseRecycleAdapter<ColorItemData> {

    /**
     * Set once in the constructor; getLayoutId reads it to pick the item layout.
     */
    private final boolean isCaptionStyle;

    public BackgroundColorAdapter(Context context, List<ColorItemData> items, boolean captionStyle) {
        super(context, items);
        isCaptionStyle = captionStyle;
    }

    @Override
    public int getLayoutId() {
        if (isCaptionStyle) {
            return R.layout.editor_caption_background_color_item_layout;
        }
        return R.layout.editor_background_color_item_layout;
    }

    public void onBindViewHolder(BaseRecycleViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder viewHolder, final int position, final ColorItemData item) {
        View itemView = viewHolder.itemView;
        View maskView = itemView.findViewById(R.id.background_color_item_mask);
        ImageView userImgView = (ImageView) itemView.findViewById(R.id.background_color_item);
        // Only the selected row shows the mask, and every other row sets it to GONE, so a recycled
        // row never keeps a mask from its earlier item.
        maskView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        Glide.with(context.getApplicationContext())
                .load(item.getColorRgb())
                .into(userImgView);
    }
}
