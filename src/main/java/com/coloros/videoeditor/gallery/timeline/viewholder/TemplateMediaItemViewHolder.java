/*
 * Binds one media item into a cell of the template material grid and handles taps on the cell and
 * on its preview button. bindData first hides the shared marks, then reads item.getOrientation()
 * as a status code. Codes 0 and 8 keep the preview enabled and mirror selectedItems in the checked
 * overlay, while any other code shows the not-supported mark. A tap on the cell either rejects the
 * item with a toast and a failed media_select report, or forwards it to changeListener. The
 * setters supply selectedItems and thumbnailLoader, which bindData and the tap handlers read.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.picker.IMaterialPicker;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.List;

/**
 * The media item view holder for templates.
 */

public class TemplateMediaItemViewHolder extends MediaItemViewHolder {
    /**
     * Checked label over the cell, shown only while the item is in selectedItems; the unsupported
     * branch of bindData hides it directly.
     */
    public View templateCheckedTextView;
    /**
     * Cover that updateCheckedViews shows and hides together with templateCheckedTextView, driven
     * by selection state alone.
     */
    public View notSupportCoverView;

    /**
     * Both template views are looked up once per holder, so the inflated layout must contain both
     * ids or later visibility calls dereference null.
     */
    public TemplateMediaItemViewHolder(final View itemView, final Context context) {
        super(itemView, context);
        templateCheckedTextView = itemView.findViewById(R.id.template_checked_media_text_view);
        notSupportCoverView = itemView.findViewById(R.id.not_support_edit_media_item_cover_view);
    }

    /**
     * Recycled cells reach this method, so the shared marks are hidden before branching; each
     * branch then sets notSupportCover and previewView explicitly.
     */
    @Override
    public void bindData(final MediaItem item, final int position) {
        this.currentItem = item;
        this.contentDescription = item.getCaption();
        checkedText.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        notSupportMark.setVisibility(View.GONE);
        // Codes 0 and 8 are handled identically; every other code, e.g. 2, shows notSupportMark,
        // hides the checked label and disables the preview.
        if (item.getOrientation() == 0) {
            notSupportCover.setVisibility(View.GONE);
            previewView.setEnabled(true);
            updateCheckedViews(item);
        } else if (item.getOrientation() != 8) {
            notSupportMark.setVisibility(View.VISIBLE);
            notSupportCover.setVisibility(View.GONE);
            templateCheckedTextView.setVisibility(View.GONE);
            previewView.setEnabled(false);
        } else {
            notSupportCover.setVisibility(View.GONE);
            previewView.setEnabled(true);
            updateCheckedViews(item);
        }
        // A fresh listener is attached on each bind, so the captured item and position always
        // match the current binding.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until setSelectedItems has supplied a list, cell taps do nothing, including the
                // rejection toasts.
                if (selectedItems == null) {
                    return;
                }
                // 1: format not supported, 2: video too short, 4 and 256: material too short
                if (item.getOrientation() == 1) {
                    String msg =
                            context.getResources()
                                    .getString(R.string.material_format_not_support_import);
                    ScreenUtils.showToast(itemLayout.getContext(), msg, Toast.LENGTH_SHORT);
                    reportSelectFailure(msg);
                } else if (item.getOrientation() == 2) {
                    String msg = context.getResources().getString(R.string.editor_add_video_time_too_short);
                    ScreenUtils.showToast(itemLayout.getContext(), msg, Toast.LENGTH_SHORT);
                    reportSelectFailure(msg);
                } else if (item.getOrientation() == 4
                        || item.getOrientation() == 256) {
                    String msg = context.getResources().getString(R.string.material_too_short);
                    ScreenUtils.showToast(itemLayout.getContext(), msg, Toast.LENGTH_SHORT);
                    reportSelectFailure(msg);
                } else {
                    // Any code outside 1, 2, 4 and 256 lands here, including codes that disabled
                    // the preview. It is forwarded as a check with the fixed arguments true and 2,
                    // then onViewRecycled is called with this cell.
                    changeListener.onItemChecked(item, true, 2);
                    changeListener.onViewRecycled(itemLayout);
                }
            }
        });
        // The statistics report runs only when the hosting context implements IMaterialPicker and
        // returns a statistics object.
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeListener.onMediaItemClick(item, position, itemLayout, selectedItems);
                if (context instanceof IMaterialPicker) {
                    MaterialPickStatistics statistics = ((IMaterialPicker) context).getStatistics();
                    if (statistics != null) {
                        StatisticsEvent event = statistics.createEvent("media_select");
                        event.putParam("select_type", "4");
                        statistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
            }
        });
        // The tag remembers the file path last loaded into this ImageView. Binding the same path
        // again skips the load and clears the tag, so the bind after that reloads: bind A loads
        // and tags A, rebind A clears, the next rebind A loads again.
        if (thumbnailLoader != null) {
            if (thumbnail.getTag() != null && thumbnail.getTag().equals(item.getFilePath())) {
                thumbnail.setTag("");
            } else {
                // The old bitmap is dropped and the cover color filter applied before loading, so
                // a recycled cell does not keep showing the previous item's image.
                thumbnail.setColorFilter(context.getResources().getColor(
                        R.color.timeline_media_item_thumbnail_cover));
                thumbnail.setImageBitmap(null);
                thumbnailLoader.loadThumbnail(item, thumbnail);
                thumbnail.setTag(item.getFilePath());
            }
        }

        // Type 4 items are cast to LocalVideo, so an item reporting type 4 must be one; 75 seconds
        // is shown as 01:15.
        if (item.getMediaType() == 4) {
            LocalVideo video = (LocalVideo) item;
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(DateUtils.formatElapsedTime(video.getDurationSeconds()));
        } else {
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Reports a rejected tap as media_select with select_type 2, select_result false and the toast
     * text, only when the context implements IMaterialPicker.
     */
    private void reportSelectFailure(String msg) {
        if (context instanceof IMaterialPicker) {
            MaterialPickStatistics statistics = ((IMaterialPicker) context).getStatistics();
            StatisticsEvent event = statistics.createEvent("media_select");
            event.putParam("select_type", "2");
            event.putParam("select_result", "false");
            event.putParam("select_toast", msg);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    @Override
    public CharSequence getContentDescription() {
        return contentDescription;
    }

    @Override
    public void setSelectedItems(List<MediaItem> items) {
        this.selectedItems = items;
    }

    @Override
    public void setThumbnailLoader(IThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    /**
     * Membership uses List.contains, so it depends on MediaItem equality; both overlay views
     * always switch together.
     */
    private void updateCheckedViews(final MediaItem item) {
        if (selectedItems != null && selectedItems.contains(item)) {
            templateCheckedTextView.setVisibility(View.VISIBLE);
            notSupportCoverView.setVisibility(View.VISIBLE);
        } else {
            templateCheckedTextView.setVisibility(View.GONE);
            notSupportCoverView.setVisibility(View.GONE);
        }
    }
}
