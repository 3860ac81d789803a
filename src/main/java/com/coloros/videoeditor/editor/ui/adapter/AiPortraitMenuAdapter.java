/*
 * Binds each IconTextMenuData entry to a menu cell with a text label and an image, and marks the
 * entry at the inherited selectedPosition by drawing a foreground over the image container.
 * bindViewHolder runs the base binding first, then sets the label's color selector and selected
 * state. Taps go to the inherited itemClickListener unless ClickUtil reports a fast click.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class AiPortraitMenuAdapter extends BaseRecycleAdapter<IconTextMenuData> {

    public AiPortraitMenuAdapter(Context context, List<IconTextMenuData> listItem) {
        super(context, listItem);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_aiportrait_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, IconTextMenuData menuItemData) {
        TextView text = holder.itemView.findViewById(R.id.icon_text);
        ImageView image = holder.itemView.findViewById(R.id.icon_image);
        View imageContainer = holder.itemView.findViewById(R.id.icon_image_container);
        // The cell takes the entry's resource id as its view id, so the listener can tell entries
        // apart by the id of the view it is given.
        holder.itemView.setId(menuItemData.getResId());
        text.setText(menuItemData.getTextResId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when no listener is set or when ClickUtil.isFastClick returns
                // true.
                if (itemClickListener != null) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    itemClickListener.onItemClicked(holder.itemView, position, menuItemData);

                }

            }
        });
        image.setImageResource(menuItemData.getExtraResId());
        // The else branch clears the foreground so a recycled cell does not keep the highlight
        // from an item it showed before.
        if(position == selectedPosition){
            imageContainer.setForeground(context.getDrawable(R.drawable.editor_menu_item_selected_foreground));
        }else{
            imageContainer.setForeground(null);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        TextView text = holder.itemView.findViewById(R.id.icon_text);
        if (text != null) {
            text.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            // isSelectable is always true here, so the label is selected exactly when its position
            // is the selected one.
            text.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is its position in the list.
        return position;
    }

    @Override
    public boolean isDeselectable() {
        // Always false, so this adapter never reports items as deselectable.
        return false;
    }
}
