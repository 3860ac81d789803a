/*
 * Adapts a list of BlendModeMenuData into menu cells that each show a text resource and an image
 * resource from their item. The inherited selectedPosition decides the look. bindItem marks the
 * text and image selected and adds a foreground on the selected cell only. bindViewHolder then
 * reapplies the text color selector and selected state after the base binding. Selection cannot be
 * cleared, since isDeselectable returns false.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.videoeditor.editor.data.BlendModeMenuData;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.ImageIconLoader;

import java.util.List;

/**
 * 混合模式菜单的适配器
 *
 * @Tags BlendDataAdapter
 */
public class BlendDataAdapter extends BaseThumbNailRecycleAdapter<BlendModeMenuData> {

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param data    数据
     */
    public BlendDataAdapter(Context context, List<BlendModeMenuData> data) {
        super(context, data);
        // The loader is built on the application's shared thread pool and stored in the inherited
        // imageIconLoader field; bindItem in this class does not use it.
        imageIconLoader = new ImageIconLoader(context, BaseApplication.getInstance().getThreadPool());
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_blend_mode_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, BlendModeMenuData data) {
        RelativeLayout item = (RelativeLayout) holder.itemView;
        TextView textView = item.findViewById(R.id.icon_text);
        ImageView imageView = item.findViewById(R.id.icon_image);
        textView.setSelected(position == selectedPosition);
        imageView.setSelected(position == selectedPosition);

        textView.setText(data.getTextResId());
        // 加载显示图片
        if (position == selectedPosition) {
            imageView.setImageResource(data.getExtraResId());
            imageView.setForeground(context.getDrawable(R.drawable.editor_menu_item_foreground));
        } else {
            imageView.setImageResource(data.getExtraResId());
            imageView.setForeground(null);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id stays with a row only while items are not inserted,
        // removed or moved.
        return position;
    }

    @Override
    public void bindViewHolder(final BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        TextView textView = holder.itemView.findViewById(R.id.icon_text);
        if (null != textView) {
            textView.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            textView.setSelected(position == selectedPosition && isSelectable(holder));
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
