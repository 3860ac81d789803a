/*
 * Binds caption style beans into a selectable grid, using the base adapter's selectedPosition for
 * the highlight background. The entry with id "defaultCaptionId" shows a fixed "none" image, and
 * every other entry loads a rounded icon, from the Chinese or the English URL depending on the
 * locale. Download progress is read from each bean rather than kept in the adapter, so callers
 * update the bean and then redraw the row.
 */
package com.coloros.videoeditor.caption.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class CaptionLaceAdapter extends BaseRecycleAdapter<CaptionStyleBean> {

    public CaptionLaceAdapter(Context context, List<CaptionStyleBean> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_caption_lace_recycle_item;
    }

    /**
     * Returning true lets the base adapter track taps as selection, which fills selectedPosition
     * for bindItem.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return true;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder viewHolder, int position, CaptionStyleBean data) {
        View fontBgView = viewHolder.itemView.findViewById(R.id.edit_recycle_item_font_bg_view);
        if (position == selectedPosition) {
            fontBgView.setBackgroundResource(R.drawable.video_fx_item_select_bg);
        } else {
            fontBgView.setBackgroundResource(R.color.transparent);
        }

        ImageView fontImage = viewHolder.itemView.findViewById(R.id.edit_recycle_item__font_image);
        // The built-in default style has no remote icon, so a local placeholder replaces the
        // network load.
        if (TextUtils.equals(data.getSubtitleId(), "defaultCaptionId")) {
            fontImage.setImageResource(R.drawable.editor_transition_effect_none);
        } else {
            // Chinese locales use getIconUrl and all others use getEnIconUrl; both use a radius of
            // 20 and the sticker default for the placeholder and error image.
            if (ResourceUtils.isChineseLanguage()) {
                ImageLoader.getInstance().loadRoundedWithThumbnails(context, data.getIconUrl(), fontImage, 20,
                    R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
            } else {
                ImageLoader.getInstance().loadRoundedWithThumbnails(context, data.getEnIconUrl(), fontImage, 20,
                    R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
            }
        }

        LinearLayout fontDownProgressLL = (LinearLayout) viewHolder.itemView.findViewById(R.id.edit_recycle_item_font_download_progress_ll);
        RoundProgressView fontProgress = (RoundProgressView) viewHolder.itemView.findViewById(R.id.edit_recycle_item_font_download_progress);

        int progress = data.getProgress();
        // The overlay shows only for 0 to 99. For example, 50 shows a half ring, while 100 or a
        // negative value hides the overlay.
        if (progress >= 0 && progress < 100) {
            fontDownProgressLL.setVisibility(View.VISIBLE);
            fontProgress.setProgress(progress);
        } else {
            fontDownProgressLL.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position unchanged, because adapter positions and data-source positions are the
     * same in this adapter.
     */
    public int c(int positionInDataSource) {
        return positionInDataSource;
    }

    /**
     * A tap on the selected item keeps it selected rather than clearing it.
     */
    @Override
    public boolean isDeselectable() {
        return false;
    }
}
