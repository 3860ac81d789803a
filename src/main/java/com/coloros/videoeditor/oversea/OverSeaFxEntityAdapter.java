/*
 * Binds each FxEntity into a recycler item that shows a selection background, a rounded icon, a
 * name for the current locale and an optional download-progress overlay. Callers push download
 * percentages through updateProgress, which stores them per adapter position and rebinds that row;
 * bindItem then reads them and drops the ones that are finished. The size type set before binding
 * decides which of two layouts is inflated.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.List;

public class OverSeaFxEntityAdapter extends BaseRecycleAdapter<FxEntity> {
    /**
     * Download percent per adapter position. An entry lasts only while its value is between 0 and
     * 99, because bindItem removes it once it reads any other value.
     */
    private SparseArray<Integer> downloadProgress = new SparseArray<>();
    private int itemSizeType = 1;

    public OverSeaFxEntityAdapter(Context context, List<FxEntity> dataList) {
        super(context, dataList);
    }

    /**
     * Any value that ItemSizeType.isValidSizeType rejects falls back to 1, the regular layout.
     */
    public void setItemSizeType(int itemSizeType) {
        if (!ItemSizeType.isValidSizeType(itemSizeType)) {
            this.itemSizeType = 1;
            return;
        }
        this.itemSizeType = itemSizeType;
    }

    @Override
    public int getLayoutId() {
        // Only type 0 picks the small layout; every other stored value uses the regular one.
        if (itemSizeType == 0) {
            return R.layout.oversea_recycle_item_fx_entity_small;
        } else {
            return R.layout.oversea_recycle_item_fx_entity;
        }
    }

    @Override
    public void bindItem(BaseRecycleViewHolder viewHolder, int position, FxEntity entity) {
        View selectView = viewHolder.itemView.findViewById(R.id.vi_oversea_recycle_item_fx_bg_view);
        // selectedPosition comes from the base adapter. The non-selected branch resets the
        // background so that a recycled holder does not keep the previous row's highlight.
        if (position == selectedPosition) {
            selectView.setBackgroundResource(R.drawable.video_fx_item_select_bg);
        } else {
            selectView.setBackgroundResource(R.color.transparent);
        }

        ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_oversea_recycle_item__fx_placeholder_image);
        // The default sticker icon is passed for both drawable arguments, so that icon stands in
        // both while the image loads and when it cannot be loaded.
        ImageLoader.getInstance().loadRoundedWithThumbnails(context, entity.getIconUrl(), imageView, 20, R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);

        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.tv_oversea_recycle_item_fx_name);
        // The label is hidden only when all three names are empty. Otherwise the name for the
        // current locale is shown: simplified Chinese first, then traditional Chinese, then
        // English for every other locale.
        if (TextUtils.isEmpty(entity.getZhName()) && TextUtils.isEmpty(entity.getChName()) && TextUtils.isEmpty(entity.getEnName())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (ResourceUtils.isSimplifiedChinese()) {
                textView.setText(entity.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                textView.setText(entity.getChName());
            } else {
                textView.setText(entity.getEnName());
            }
        }

        LinearLayout downloadProgressLayout = (LinearLayout) viewHolder.itemView.findViewById(R.id.ll_oversea_recycle_item_fx_download_progress);
        RoundProgressView roundProgressView = (RoundProgressView) viewHolder.itemView.findViewById(R.id.pv_oversea_recycle_item_fx_download_progress);
        // -1 means no progress is recorded. Example: updateProgress(3, 45) shows the overlay on
        // row 3 at 45. A later updateProgress(3, 100), or any negative value, hides the overlay
        // and removes the entry.
        int percent = -1;
        if (downloadProgress.get(position) != null) {
            percent = downloadProgress.get(position);
        }
        if (percent >= 0 && percent < 100) {
            downloadProgressLayout.setVisibility(View.VISIBLE);
            roundProgressView.setProgress(percent);
        } else {
            downloadProgressLayout.setVisibility(View.GONE);
            if (downloadProgress.get(position) != null) {
                downloadProgress.remove(position);
            }
        }
    }

    /**
     * Every item can be selected, but tapping the selected item does not clear the selection.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * Overwrites any earlier value for the position and rebinds only that row, which runs bindItem
     * with the new percent.
     */
    public void updateProgress(int position, int progress) {
        downloadProgress.put(position, progress);
        notifyItemChanged(position);
    }
}
