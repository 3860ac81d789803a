/*
 * Binds cartoon caption entities to list items, showing each item's name in the device language, a
 * rounded icon, a download-progress ring and a highlight for the selected item. Selection does not
 * use the base adapter's selection. It lives in selectedPosition3 and changes through
 * setSelectedPosition3, which redraws the old row and the new one. Download progress is pushed in
 * by position through setDownloadProgress and kept in progressMap until bindItem finds it finished
 * or out of range. Taps on an icon go to the registered OnCartoonClickListener, which decides what
 * to select or download.
 */
package com.coloros.videoeditor.caption.adapter;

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
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class CaptionCartoonAdapter extends BaseRecycleAdapter<CaptionCartoonEntity> {
    /**
     * Download progress keyed by adapter position, not by cartoon id; a missing key means no
     * download is being shown for that row.
     */
    private SparseArray<Integer> progressMap = new SparseArray<>();
    private OnCartoonClickListener clickListener;
    /**
     * Starts at -1, so no row matches and nothing is highlighted until setSelectedPosition3 is
     * called.
     */
    private int selectedPosition3;

    public CaptionCartoonAdapter(Context context, List<CaptionCartoonEntity> items) {
        super(context, items);
        selectedPosition3 = -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.caption_cartoon_menu_item;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * Returning false keeps the base adapter from tracking selection itself, so selectedPosition3
     * is the only source of the highlight.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return false;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder rHolder, int i, final CaptionCartoonEntity captionCartoonEntity) {
        RelativeLayout holder = (RelativeLayout) rHolder.itemView;
        ImageView ico = (ImageView) holder.findViewById(R.id.caption_cartoon_icon);
        RoundProgressView progressView = rHolder.itemView.findViewById(R.id.download_cartoon_progress);
        TextView text = (TextView) holder.findViewById(R.id.caption_cartoon_text);

        text.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
        // The selected state drives the color-state-list set just above, so the selected row's
        // label takes the selector's selected color.
        text.setSelected(i == selectedPosition3);

        // Simplified Chinese shows getZhName, Traditional Chinese shows getChName, and every other
        // locale falls back to getEnName.
        if (ResourceUtils.isSimplifiedChinese()) {
            text.setText(captionCartoonEntity.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            text.setText(captionCartoonEntity.getChName());
        } else {
            text.setText(captionCartoonEntity.getEnName());
        }

        ImageLoader.getInstance().loadRounded(
            context,
            captionCartoonEntity.getIconUrl(),
            ico,
            (int) context.getResources().getDimension(R.dimen.caption_cartoon_item_radius),
            context.getDrawable(R.drawable.caption_cartoon_default_icon),
            context.getDrawable(R.drawable.caption_cartoon_default_icon)
        );

        // The selected row never shows a progress ring and always gets the menu-item foreground,
        // even if a download entry exists for it.
        if (i != selectedPosition3) {
            // Only items with a positive id that are not yet downloaded can show progress. For
            // example, a stored 40 shows the ring at 40, while 100 or a missing entry (read as -1)
            // hides the ring and drops the entry.
            if (captionCartoonEntity.getCartoonId() > 0 && !captionCartoonEntity.isDownloaded()) {
                int progress = -1;
                if (progressMap.get(i) != null) {
                    progress = progressMap.get(i).intValue();
                }
                if (progress >= 0 && progress < 100) {
                    progressView.setVisibility(View.VISIBLE);
                    ico.setForeground(context.getDrawable(R.drawable.caption_cartoon_image_bg));
                    progressView.setProgress(progress);
                } else {
                    ico.setForeground(context.getDrawable(R.drawable.caption_cartoon_image_bg));
                    progressView.setVisibility(View.GONE);
                    if (progressMap.get(i) != null) {
                        progressMap.remove(i);
                    }
                }
            } else {
                // Downloaded items and items with an id of zero or less lose any stale progress
                // entry and any foreground.
                if (progressMap.get(i) != null) {
                    progressMap.remove(i);
                }
                ico.setForeground(null);
                progressView.setVisibility(View.GONE);
            }
        } else {
            progressView.setVisibility(View.GONE);
            ico.setForeground(context.getDrawable(R.drawable.editor_cartoon_menu_item_foreground));
        }

        // The listener captures the position and entity from this bind, so the callback reports
        // where the item sat when it was last bound.
        ico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.logDebug("CaptionCartoonAdapter",
                    "onBindViewHolder onClick, position : " + i);
                if (clickListener != null) {
                    clickListener.onCartoonClick(i, captionCartoonEntity);
                }
            }
        });
    }

    public void setSelectedPosition3(int position) {
        // Redraw the previous selection first so it loses its highlight; when the position does
        // not change, only the one redraw below runs.
        if (selectedPosition3 != position) {
            notifyItemChanged(selectedPosition3);
        }
        selectedPosition3 = position;
        notifyItemChanged(selectedPosition3);
    }

    public int getSelectedPosition2() {
        return selectedPosition3;
    }

    /**
     * Stores the value and redraws the row; on that bind, a value of 100 or above, or a negative
     * one, hides the ring and removes the entry.
     */
    public void setDownloadProgress(int position, int progress) {
        progressMap.put(position, progress);
        notifyItemChanged(position);
    }

    /**
     * True while a non-negative value is stored, including 100, until a later bind of an
     * unselected row removes the entry.
     */
    public boolean hasDownloadProgress(int position) {
        return progressMap.get(position) != null && progressMap.get(position) >= 0;
    }

    public void setOnCartoonClickListener(OnCartoonClickListener onCartoonClickListener) {
        clickListener = onCartoonClickListener;
    }

    public interface OnCartoonClickListener {
        public void onCartoonClick(int position, CaptionCartoonEntity item);
    }
}
