/*
 * Binds animated caption font entries into a selectable RecyclerView list. Each row shows a
 * rounded thumbnail, a localized name, a highlight when it is at the selected position, and a
 * round download-progress view. Progress is stored per adapter position in a SparseIntArray fed by
 * updateProgress, which rebinds only that row. During binding a row shows its progress only for
 * values 0 through 99.
 */
package com.coloros.oversea.preview.animatedfont;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class AnimatedFontPreviewAdapter extends BaseRecycleAdapter<CaptionCartoonEntity> {
    /**
     * Read once from a dimension resource and truncated to whole pixels for the rounded thumbnail
     * corners.
     */
    private final int cornerSize;
    /**
     * Keyed by adapter position; a position with no entry reads as -1 in bindItem and shows no
     * progress.
     */
    private SparseIntArray progressMap = new SparseIntArray();

    public AnimatedFontPreviewAdapter(Context context, List<CaptionCartoonEntity> items) {
        super(context, items);
        cornerSize = (int) context.getResources().getDimension(R.dimen.picture_preview_item_corner_size);
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.oversea_animated_font_recycle_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, CaptionCartoonEntity item) {
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        // Setting either the highlight or a transparent background on every bind keeps a reused
        // view from carrying another row's highlight.
        if (position == selectedPosition) {
            fontViewHolder.background.setBackgroundResource(R.drawable.video_fx_item_select_bg);
        } else {
            fontViewHolder.background.setBackgroundResource(R.color.transparent);
        }
        String thumbnail = item.getContinuationIconPath();
        // A null or empty icon path skips the load; otherwise the default sticker icon is used
        // both while loading and on failure.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.getInstance().loadRoundedWithThumbnails(context, thumbnail,
                    fontViewHolder.image, cornerSize, R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
        }
        // Progress is shown only while a download is running
        int progress = progressMap.get(position, -1);
        // Examples: the -1 default or 100 hides the ring, while 42 shows it at 42.
        if (progress >= 0 && progress < 100) {
            fontViewHolder.progressView.setVisibility(View.VISIBLE);
            fontViewHolder.progressView.setProgress(progress);
        } else {
            fontViewHolder.progressView.setVisibility(View.GONE);
        }

        // Simplified Chinese uses getZhName, Traditional Chinese uses getChName, and any other
        // locale uses the English name.
        if (ResourceUtils.isSimplifiedChinese()) {
            fontViewHolder.nameText.setText(item.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            fontViewHolder.nameText.setText(item.getChName());
        } else {
            fontViewHolder.nameText.setText(item.getEnName());
        }
    }

    /**
     * A stored value of 100 or more hides the ring on the next bind; notifyItemChanged rebinds
     * only this position so the change appears at once.
     */
    public void updateProgress(int position, int progress) {
        progressMap.put(position, progress);
        notifyItemChanged(position);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return true;
    }


    /**
     * Keeps the image, name, progress and background views, each looked up once per inflated row.
     */
    static final class FontViewHolder extends BaseRecycleViewHolder {
        ImageView image;
        TextView nameText;
        RoundProgressView progressView;
        View background;

        public FontViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.edit_recycle_item_font_image);
            progressView = itemView.findViewById(R.id.edit_recycle_item_font_download_progress);
            background = itemView.findViewById(R.id.edit_recycle_item_font_bg_view);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}
