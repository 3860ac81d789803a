/*
 * Shows the editor's filter choices as a thumbnail list, with a separate highlight and per-row
 * download progress on top of the base selection. bindItem builds each row from three inputs: the
 * entity (locale name, icon source, downloaded flag), progressMap, and highlightPosition.
 * updateProgress and setHighlightPosition only change that state and request a rebind of the rows
 * involved. A row's mask then comes from the foreground drawable level: highlighted rows get a
 * selected level, rows still downloading get a covered level, and the rest get none.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;

import java.util.List;

/**
 * 编辑器滤镜菜单的数据Adapter
 */
public class FilterMenuDataAdapter extends
        BaseThumbNailRecycleAdapter<FilterEntity> {
    /**
     * 选中的位置
     */
    protected int highlightPosition = -1;
    //进度
    private SparseArray<Integer> progressMap = new SparseArray<>();

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   数据列表
     */
    public FilterMenuDataAdapter(Context context, List<FilterEntity> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_filter_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder,
                         int position, FilterEntity item) {
        ViewGroup viewGroup = (ViewGroup) holder.itemView;
        TextView textView = (TextView) viewGroup.findViewById(R.id.icon_text);
        ImageView imageView = (ImageView) viewGroup
                .findViewById(R.id.icon_image);

        // Selection colours follow the base selectedPosition, not highlightPosition.
        textView.setSelected(position == selectedPosition);
        imageView.setSelected(position == selectedPosition);
        // Simplified Chinese shows getZhName, Traditional Chinese shows getChName, and every other
        // locale falls back to getEnName.
        if (ResourceUtils.isSimplifiedChinese()) {
            textView.setText(item.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            textView.setText(item.getChName());
        } else {
            textView.setText(item.getEnName());
        }
        // Row 0 always shows the fixed "none" icon, whatever its entity holds. Built-in filters
        // use the inherited thumbnail loader; other filters load their icon URL with the default
        // icon as placeholder and error image, and use the default icon when they have no URL.
        if (position == 0) {
            imageView.setImageResource(R.drawable.editor_filter_none);
        } else if (item.getIsBuiltin() == 1) {
            imageIconLoader.loadThumbnail(item, imageView);
        } else if (!TextUtils.isEmpty(item.getIconUrl())) {
            ImageLoader.getInstance().loadWithDrawables(context, item.getIconUrl(),
                    imageView, context.getDrawable(R.drawable.icon_filter_default),
                    context.getDrawable(R.drawable.icon_filter_default));
        } else {
            imageView.setImageResource(R.drawable.icon_filter_default);
        }

        RoundProgressView downloadProgress = holder.itemView.findViewById(R.id.filter_download_progress);
        boolean isCovered = true;
        boolean isDownloaded = item.isDownloaded();
        // A downloaded entity hides the progress ring and forgets its stored progress, so a stale
        // value cannot reappear on a later bind. For example, with progress 40 reported for row 3,
        // the ring shows 40 and the row is covered until the entity reports downloaded.
        if (isDownloaded) {
            downloadProgress.setVisibility(View.GONE);
            if (progressMap.get(position) != null) {
                progressMap.remove(position);
            }
            isCovered = false;
        } else {
            // 正在下载中
            if (progressMap.get(position) != null) {
                // Negative stored values are drawn as 0, so a report of -1 shows an empty ring
                // that still covers the row.
                downloadProgress.setProgress(Math.max(progressMap.get(position), 0));
                downloadProgress.setVisibility(View.VISIBLE);
            } else {
                downloadProgress.setVisibility(View.GONE);
                isCovered = false;
            }
        }
        //设置滤镜缩略图的遮罩状态
        Resources res = imageView.getResources();
        // The mask works through the foreground drawable's level, so it needs a level-aware
        // foreground in the layout. With no foreground the mask step is skipped.
        Drawable drawable = imageView.getForeground();
        if (drawable != null && res != null) {
            // Highlight takes priority over the covered state, so a highlighted row that is still
            // downloading shows the selected level. Row 0 uses its own selected level because it
            // has no filter icon.
            if (position == highlightPosition) {
                if (position == 0) {
                    drawable.setLevel(res.getInteger(R.integer.editor_filter_item_foreground_level_selected));
                } else {
                    drawable.setLevel(res.getInteger(R.integer.editor_filter_item_foreground_level_selected_withicon));
                }
            } else if (isCovered) {
                drawable.setLevel(res.getInteger(R.integer.editor_filter_item_foreground_level_covered));
            } else {
                drawable.setLevel(res.getInteger(R.integer.editor_filter_item_foreground_level_none));
            }
            Debugger.logDebug("FilterMenuDataAdapter", "bindData, position = " + position + " , name = " + item.getZhName() +
                    " , foreground.getLevel = " + drawable.getLevel());
        }
    }

    /**
     * 更新进度
     *
     * @param position 位置
     * @param progress 进度
     */
    public void updateProgress(int position, int progress) {
        // Out-of-range positions are ignored, so no entry is stored for a row that does not exist.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        progressMap.put(position, progress);
        notifyItemChanged(position);
    }

    /**
     * 设置选中的位置
     *
     * @param position 位置
     */
    public void setHighlightPosition(int position) {
        // Out-of-range positions and the position already highlighted are ignored. So the
        // highlight can move but never be cleared back to -1 through this method.
        if (position < 0 || position >= getItemCount() || position == highlightPosition) {
            return;
        }
        int lastPosition = highlightPosition;
        highlightPosition = position;
        // Both the old and the new row are rebound so their mask levels swap. For example, moving
        // from -1 to 2 rebinds only row 2, because -1 fails the range check.
        if (lastPosition >= 0 && lastPosition < getItemCount()) {
            notifyItemChanged(lastPosition);
        }
        if (highlightPosition >= 0 && highlightPosition < getItemCount()) {
            notifyItemChanged(highlightPosition);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder,
                               final int position) {
        // After the base binding, the label gets the preview text colour selector, and its
        // selected state is set so the colour follows the selection.
        super.bindViewHolder(holder, position);
        TextView labelText = (TextView) holder.itemView
                .findViewById(R.id.icon_text);
        if (labelText != null) {
            labelText.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            labelText.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id names a slot in the list, not a particular filter.
        return position;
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
