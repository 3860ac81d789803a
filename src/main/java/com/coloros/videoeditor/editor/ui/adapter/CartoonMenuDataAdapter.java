/*
 * Adapts CartoonEntity items into menu cells that show a localized name, a rounded icon loaded
 * from the item's URL, a selection cover and a download ring. updateProgress stores a percentage
 * in progressMap and refreshes one row. bindItem reads that entry to show or hide the ring and
 * drops entries that are finished. When the list changes, replaceItems clears the map before
 * swapping items, because progress is keyed by position and stale entries would otherwise land on
 * the new items at those positions.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.List;

/**
 * 卡通菜单的适配器
 *
 * @Tags CartoonMenuDataAdapter
 */
public class CartoonMenuDataAdapter extends BaseRecycleAdapter<CartoonEntity> {

    /**
     * Download progress keyed by adapter position, not by entity. A missing key means no progress
     * is shown. This map is private, so setItems cannot clear it, and replaceItems clears existing
     * entries before setting new items.
     */
    private SparseArray<Integer> progressMap = new SparseArray<>();

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param data 数据
     */
    public CartoonMenuDataAdapter(Context context, List<CartoonEntity> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_cartoon_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, CartoonEntity data) {
        RelativeLayout item = (RelativeLayout) holder.itemView;
        TextView textView = item.findViewById(R.id.icon_cartoon_text);
        ImageView imageView = item.findViewById(R.id.icon_cartoon_image);
        ImageView selectView = holder.itemView.findViewById(R.id.icon_cartoon_select_cover);
        RoundProgressView mRoundProgressView = holder.itemView.findViewById(R.id.download_cartoon_progress);

        textView.setSelected(position == selectedPosition);
        imageView.setSelected(position == selectedPosition);

        // The name field follows the locale: simplified Chinese uses getZhName, traditional
        // Chinese uses getChName, and any other locale uses getEnName.
        if (ResourceUtils.isSimplifiedChinese()) {
            textView.setText(data.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            textView.setText(data.getChName());
        } else {
            textView.setText(data.getEnName());
        }
        ImageLoader.getInstance().loadRounded(context, data.getIconUrl(), imageView,
                (int) context.getResources().getDimension(R.dimen.editor_cartoon_list_cover_width),
                context.getDrawable(R.drawable.icon_cartoon_default), context.getDrawable(R.drawable.icon_cartoon_default));


        if (position == selectedPosition) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }
        // -1 stands for no entry. Values 0 to 99 show the ring, while 100 or more, a negative
        // value or no entry hide it and remove any stored entry. For example, updateProgress(3,
        // 42) shows 42 on row 3, and a later updateProgress(3, 100) hides the ring and clears key
        // 3.
        int progress = -1;
        if (progressMap.get(position) != null) {
            progress = progressMap.get(position);
        }
        if (progress >= 0 && progress < 100) {
            mRoundProgressView.setVisibility(View.VISIBLE);
            mRoundProgressView.setProgress(progress);
        } else {
            mRoundProgressView.setVisibility(View.GONE);
            if (progressMap.get(position) != null) {
                progressMap.remove(position);
            }
        }
    }

    /**
     * Set items to adapter
     *
     * @param items List of items to set
     */
    public void replaceItems(List<CartoonEntity> items) {
        // Clearing first keeps old per-position progress from appearing on whichever new item
        // takes that position.
        progressMap.clear();
        setItems(items);
    }

    @Override
    public void bindViewHolder(final BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        // This runs after the base binding, so the color selector and selected flag set here are
        // the final state of the name text.
        TextView textView = holder.itemView.findViewById(R.id.icon_cartoon_text);
        if (null != textView) {
            textView.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            textView.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    /**
     * 更新进度条
     *
     * @param position 更新位置
     * @param progress 更新进度
     */
    public void updateProgress(int position, int progress) {
        // The row is refreshed so that its ring shows the new value when it is bound again.
        progressMap.put(position, progress);
        notifyItemChanged(position);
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
