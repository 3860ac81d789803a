/*
 * Shows mask choices in a list that holds items without a type, using a custom view holder that
 * looks up its views once at creation. bindItem casts each holder and item to TheViewHolder and
 * MaskInfo, so the list must hold only MaskInfo objects. Holders must come from
 * createCustomViewHolder, or the cast fails.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.videoeditor.editor.pojo.MaskInfo;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * 蒙版菜单的数据Adapter
 */
public class MaskMenuDataAdapter extends BaseRecyclerViewAdapter {
    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   数据
     */
    public MaskMenuDataAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_mask_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, Object item) {
        // Both casts rely on this adapter's own holder factory and on a list holding only MaskInfo
        // objects.
        bindMaskItem((TheViewHolder) holder, position, (MaskInfo) item);
    }

    /**
     * The title takes its value from getMaskHeight and the thumbnail image from getMaskWidth; both
     * are used as the code passes them. The selection cover and the label colour are reset on
     * every bind, so recycled views show the current selection.
     */
    public void bindMaskItem(TheViewHolder holder, int position, MaskInfo maskInfo) {
        holder.titleText.setSelected(position == selectedPosition);
        holder.thumbImage.setSelected(position == selectedPosition);
        holder.titleText.setText(maskInfo.getMaskHeight());
        holder.thumbImage.setBackgroundResource(R.drawable.editor_mask_menu_item_bg);
        holder.thumbImage.setImageResource(maskInfo.getMaskWidth());
        if (position != selectedPosition) {
            holder.selectCover.setVisibility(View.GONE);
        } else {
            holder.selectCover.setVisibility(View.VISIBLE);
        }
        if (holder.labelText != null) {
            holder.labelText.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            holder.labelText.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // Sends holder creation to createMaskViewHolder, so subclasses can supply their own
        // TheViewHolder.
        return createMaskViewHolder(parent, viewType);
    }

    protected TheViewHolder createMaskViewHolder(ViewGroup parent, int viewType) {
        return new TheViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * ViewHolder
     */
    public static class TheViewHolder extends BaseRecycleViewHolder {
        /**
         * The view fields are found once per holder here, so bindMaskItem does not repeat
         * findViewById on each bind.
         */
        TextView labelText;
        TextView titleText;
        ImageView thumbImage;
        ImageView selectCover;

        public TheViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.icon_cartoon_text);
            titleText = itemView.findViewById(R.id.icon_cartoon_text);
            thumbImage = itemView.findViewById(R.id.icon_cartoon_image);
            selectCover = itemView.findViewById(R.id.icon_cartoon_select_cover);
        }
    }
}
