/*
 * Lists the objects an effect can be applied to, as rounded thumbnails with a label and a type
 * badge. bindItem picks the thumbnail source from the item's index and the badge from its type,
 * and it shows the selection cover only on the selected row. updateData replaces the list through
 * the base setItems, and bindViewHolder adds the label's colour selector after the base binding.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundImageView;
import com.coloros.videoeditor.editor.data.FxTargetData;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * 特效作用对象菜单的数据Adapter
 */
public class FxTargetDataAdapter
        extends BaseRecycleAdapter<FxTargetData> {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   数据列表
     */
    public FxTargetDataAdapter(Context context, List<FxTargetData> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_fx_target_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder,
                         int position, FxTargetData item) {
        RelativeLayout viewGroup = (RelativeLayout) holder.itemView;
        final RoundImageView image = viewGroup.findViewById(R.id.icon_fx_target_image);
        ImageView selectCover = (ImageView) holder.itemView
                .findViewById(R.id.icon_fx_target_select_cover);
        ImageView ivType = (ImageView) holder.itemView.findViewById(R.id.icon_target_type);
        TextView text = viewGroup.findViewById(R.id.icon_fx_target_text);
        // The image, the type badge and the label share the selected state, so their state-based
        // drawables and colours change together.
        image.setSelected(position == selectedPosition);
        ivType.setSelected(position == selectedPosition);
        text.setSelected(position == selectedPosition);
        text.setText(item.getLabel());
        // An index of 1 loads the thumbnail from the item's name with the music placeholder and no
        // caching. Any other index loads from the item's bitmap with caching on.
        if (item.getIndex() == 1) {
            ImageLoader.getInstance().loadWithPlaceholderErrorAndCache(context,
                    item.getName(), image, R.drawable.editor_music_default,
                    R.drawable.editor_music_default, false);
        } else {
            ImageLoader.getInstance().loadBitmap(context, item.getBitmap(), image,
                    R.drawable.editor_music_default, R.drawable.editor_music_default, true);

        }

        // The cover view is visible only on the selected row. It is reset on every bind, so a
        // recycled view never keeps a cover from another row.
        if (position != selectedPosition) {
            selectCover.setVisibility(View.GONE);
        } else {
            selectCover.setVisibility(View.VISIBLE);
        }
        // The badge reads the type from getItems() at this position, not from the item argument.
        // Type 1 gets the track selector and every other type gets the picture-in-picture
        // selector.
        if (getItems().get(position).getType() == 1) { //1--轨道
            ivType.setBackgroundResource(R.drawable.editor_fx_target_track_selector);
        } else {
            ivType.setBackgroundResource(R.drawable.editor_fx_target_pip_selector);
        }
    }

    /**
     * 更新数据
     *
     * @param targetData 数据列表
     */
    public void updateData(List<FxTargetData> targetData) {
        // Swaps in the new list through the base adapter. Any refresh of the list depends on
        // setItems.
        setItems(targetData);
    }

    /**
     * 绑定view holder
     * @param holder view holder
     * @param position 位置
     */
    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder,
                               final int position) {
        // The label colour selector is applied after the base binding, and the label's selected
        // flag is set again, so the colour matches the current selection.
        super.bindViewHolder(holder, position);
        TextView labelText = (TextView) holder.itemView
                .findViewById(R.id.icon_fx_target_text);
        if (labelText != null) {
            labelText.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            labelText.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }
}
