/*
 * Binds one media item into a square timeline grid cell. The item's state picks which cover, mark
 * and check overlays show, and its position in the selected list set by setSelectedItems becomes
 * the numbered badge. Tapping the cell adds the item to or removes it from that same list before
 * notifying the change listener. Thumbnails come from the thumbnail loader, or for state-1 videos
 * from a cached frame delivered back through a listener and posted to the view's thread.
 * currentItem records the item bound last, so late thumbnail results for an earlier binding are
 * dropped.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.gallery.ui.CheckedMediaItemTextView;
import com.coloros.videoeditor.gallery.ui.SquareFrameLayout;
import com.coloros.videoeditor.gallery.util.GalleryUtils;
import com.coloros.videoeditor.picker.IMaterialPicker;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * [function: media view holder class, for various types of view to inherit]
 */
public class MediaItemViewHolder extends BaseViewHolder<MediaItem> {

    public final SquareFrameLayout itemLayout;

    public final ImageView thumbnail;

    public final CheckedMediaItemTextView checkedText;

    public final View coverView;

    public final ImageView aiCheckedImage;

    public final CheckedMediaItemTextView aiCheckedText;

    /**
     * Used for colors and resources, and checked for IMaterialPicker to report the preview-click
     * statistic.
     */
    protected Context context;

    public final CheckedMediaItemTextView templateCheckedText;

    protected View notSupportCover;

    protected View notSupportMark;

    private View replaceUnselected;

    public final View previewView;

    public final TextView durationText;

    /**
     * Copied from the item on each bind and returned by getContentDescription.
     */
    protected CharSequence contentDescription = null;

    /**
     * Selection list shared by reference; while it is null, cell taps do nothing and no badge is
     * shown.
     */
    protected List<MediaItem> selectedItems = null;

    /**
     * Read by the thumbnail callback, whose key must equal this item's file path for the result to
     * be shown.
     */
    public MediaItem currentItem = null;

    /**
     * When null, bindData only clears the thumbnail and loads nothing.
     */
    protected IThumbnailLoader<MediaItem> thumbnailLoader = null;

    protected TimelineAdapter adapter;

    protected TimelineAdapter.OnMediaItemChangeListener changeListener = null;

    protected int lastPosition = -1;


    /**
     * When false, the badge stays hidden and the selected index is reset to 0 even if the item is
     * in the list.
     */
    protected boolean selectable = true;

    /**
     * When false, both click listeners return at once.
     */
    private boolean clickEnabled = true;

    public MediaItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        itemLayout = (SquareFrameLayout) itemView.findViewById(R.id.rv_timeline_item);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        checkedText = (CheckedMediaItemTextView) itemView.findViewById(R.id.checked_media_item_text_view);
        coverView = itemView.findViewById(R.id.checked_media_item_cover_view);
        aiCheckedImage = (ImageView) itemView.findViewById(R.id.ai_checked_media_view);
        aiCheckedText = (CheckedMediaItemTextView) itemView.findViewById(R.id.ai_checked_media_text_view);
        notSupportCover = itemView.findViewById(R.id.not_support_edit_media_item_cover_view);
        notSupportMark = itemView.findViewById(R.id.not_support_edit_media_item_mark_view);
        replaceUnselected = itemView.findViewById(R.id.material_replace_unSelected);
        templateCheckedText = (CheckedMediaItemTextView) itemView.findViewById(R.id.template_checked_media_text_view);
        previewView = itemView.findViewById(R.id.preview);
        durationText = (TextView) itemView.findViewById(R.id.tv_duration);
        Typeface fontNumberDigitalRegular = GalleryUtils.getNumberTypeface(itemView.getContext());
        durationText.setTypeface(fontNumberDigitalRegular);
    }

    public void setAdapter(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChangeListener(TimelineAdapter.OnMediaItemChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * create some views for MediaItem,such as duration and media checkBox and preview
     *
     * @param item item
     * @param position position
     */
    @Override
    public void bindData(final MediaItem item, int position) {
        // Set first because the thumbnail loading below and its asynchronous callback read
        // currentItem.
        currentItem = item;
        contentDescription = item.getContentDescription();
        // Each state branch sets every overlay it touches, because a recycled holder may still
        // show another item's overlays: 128 and 256 show the checked overlay, 256 and unknown
        // states disable the preview and show the mark, and 8 shows the replace-unselected view.
        if (item.getState() == 0) {
            notSupportCover.setVisibility(View.GONE);
            notSupportMark.setVisibility(View.GONE);
            replaceUnselected.setVisibility(View.GONE);
            previewView.setEnabled(true);
            updateCheckedState(false);
        } else if (item.getState() == 8) {
            notSupportCover.setVisibility(View.GONE);
            notSupportMark.setVisibility(View.GONE);
            replaceUnselected.setVisibility(View.VISIBLE);
            notSupportMark.setBackgroundColor(context.getColor(R.color.un_support_edit_media_item_background_color));
            previewView.setEnabled(true);
            updateCheckedState(false);
        } else if (item.getState() == 128) {
            notSupportCover.setVisibility(View.GONE);
            notSupportMark.setVisibility(View.GONE);
            replaceUnselected.setVisibility(View.GONE);
            previewView.setEnabled(true);
            updateCheckedState(true);
        } else if (item.getState() == 256) {
            replaceUnselected.setVisibility(View.GONE);
            notSupportCover.setVisibility(View.GONE);
            notSupportMark.setVisibility(View.VISIBLE);
            notSupportMark.setBackgroundColor(context.getColor(R.color.selected_material_time_background_color));
            updateCheckedState(true);
            previewView.setEnabled(false);
        } else {
            updateCheckedState(false);
            replaceUnselected.setVisibility(View.GONE);
            notSupportMark.setVisibility(View.VISIBLE);
            notSupportMark.setBackgroundColor(context.getColor(R.color.un_support_edit_media_item_background_color));
            previewView.setEnabled(false);
        }

        // The badge number is the item's index in the list plus one, so the third selected item
        // shows 3; the item also stores that number, with 0 meaning not selected.
        if (selectedItems != null && selectable) {
            int selectedIndex = selectedItems.indexOf(item);
            if (selectedIndex != -1) {
                checkedText.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                item.setSelectedIndex(selectedIndex + 1);
                checkedText.setText(String.valueOf(item.getSelectedIndex()));
            } else {
                checkedText.setVisibility(View.GONE);
                item.setSelectedIndex(0);
                checkedText.setText("");
                coverView.setVisibility(View.GONE);
            }
        } else {
            checkedText.setVisibility(View.GONE);
            item.setSelectedIndex(0);
            checkedText.setText("");
            coverView.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, capturing this item, so taps always act on the item
        // bound last.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems == null) {
                    return;
                }
                if (!clickEnabled) {
                    return;
                }
                // can check this item
                if (!changeListener.isItemCheckable(item)) {
                    return;
                }
                // at most 200 items can be selected
                if (checkedText.getVisibility() != View.VISIBLE &&
                        adapter.getSelectedCount() + adapter.getExtraCount() >= 200) {
                    // Reached only when adding an item while the selected count plus the extra
                    // count is already 200 or more, for example 195 selected and 5 extra.
                    ScreenUtils.showToast(itemLayout.getContext(),
                            itemLayout.getContext().getResources().getString(R.string.picker_over_max_count));
                    return;
                }
                // The badge is toggled first, and its new visibility then decides whether the item
                // is added or removed.
                checkedText.toggleVisibility();
                if (checkedText.getVisibility() == View.VISIBLE) {
                    coverView.setVisibility(View.VISIBLE);
                    // The contains check keeps the item from being listed twice.
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                        Debugger.logDebug("MediaItemViewHolder", "addMediaItem = " + String.valueOf(item));
                    }
                    // Listeners are told only after the shared list has changed, so they see the
                    // updated selection.
                    changeListener.onItemChecked(item, true, 2);
                    changeListener.onViewRecycled(itemLayout);
                } else {
                    coverView.setVisibility(View.GONE);
                    // Removal uses equals and does nothing if the item is absent.
                    selectedItems.remove(item);
                    Debugger.logDebug("MediaItemViewHolder", "removeMediaItem = " + String.valueOf(item));
                    changeListener.onItemUnchecked(item, false, 2);
                }
            }
        });

        // Passes the position captured at bind time along with the shared selected list.
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }
                changeListener.onMediaItemClick(item, position, itemLayout, selectedItems);
                // The statistic is sent only when the context implements IMaterialPicker and
                // returns a non-null statistics object.
                if (context instanceof IMaterialPicker) {
                    MaterialPickStatistics materialPickStatics = ((IMaterialPicker) context).getStatistics();
                    if (materialPickStatics == null) {
                        return;
                    }
                    StatisticsEvent itemEvent = materialPickStatics
                            .createEvent("media_select");
                    itemEvent.putParam("select_type", "4");
                    materialPickStatics.dispatchReport(new BaseStatistic.EventReport(itemEvent));
                }
            }
        });

        // The tint and the cleared bitmap keep a recycled cell from showing the previous item's
        // thumbnail while the new one loads.
        thumbnail.setColorFilter(context.getResources().getColor(R.color.timeline_media_item_thumbnail_cover));
        thumbnail.setImageBitmap(null);

        if (thumbnailLoader != null) {
            // For state-1 videos, a square frame a quarter of the screen width wide is cached, for
            // example 270 by 270 on a 1080-pixel-wide screen, and it arrives later through
            // thumbnailCacheListener.
            if (currentItem.getState() == 1
                    && currentItem.getMediaType() == 4) {
                int size = ScreenUtils.getScreenWidth() >> 2;
                BitmapUtils.createVideoThumbnailCache(currentItem.getFilePath(), 0L, size, size,
                        new WeakReference<>(thumbnailCacheListener));
            } else {
                thumbnailLoader.loadThumbnail(currentItem, thumbnail);
            }
        }

        // Any item of media type 4 must be a LocalVideo or the cast throws; for example, 75
        // seconds is shown as 01:15.
        if (item.getMediaType() == 4) {
            LocalVideo localVideo = (LocalVideo) item;
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(DateUtils.formatElapsedTime(localVideo.getDurationSeconds()));
        } else {
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a field so the listener stays reachable for as long as the holder, even though only
     * a weak reference is passed to BitmapUtils.
     */
    private BitmapUtils.IThumbnailCacheListener thumbnailCacheListener = new BitmapUtils.IThumbnailCacheListener() {
        @Override
        public void onThumbnailCached(final String key, final String path) {
            if (thumbnail == null) {
                return;
            }
            // The result is applied on the view's thread, and only if both strings are non-empty
            // and the key still matches the file path of the item bound last.
            thumbnail.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtil.isEmpty(path) || TextUtil.isEmpty(key)
                            || currentItem == null || !key.equals(currentItem.getFilePath())) {
                        return;
                    }
                    ImageLoader.getInstance().loadUrl(context, path, thumbnail);
                }
            });
        }
    };

    /**
     * The template text is hidden first. Overseas users then get the template text and the others
     * the AI check image, and the not-supported cover follows isChecked in both cases.
     */
    private void updateCheckedState(boolean isChecked) {
        templateCheckedText.setVisibility(View.GONE);
        if (isChecked) {
            notSupportCover.setVisibility(View.VISIBLE);
            if (SystemUtils.isOverseaUser()) {
                templateCheckedText.setVisibility(View.VISIBLE);
            } else {
                aiCheckedImage.setVisibility(View.VISIBLE);
            }
        } else {
            notSupportCover.setVisibility(View.GONE);
            if (SystemUtils.isOverseaUser()) {
                templateCheckedText.setVisibility(View.GONE);
            } else {
                aiCheckedImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CharSequence getContentDescription() {
        return contentDescription;
    }

    /**
     * The list is shared, not copied, so cell taps change the caller's list.
     */
    public void setSelectedItems(List<MediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /**
     * Clears the shared list itself, which affects every holder that uses it.
     */
    public void clearSelectedItems() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        selectedItems.clear();
    }

    public void setThumbnailLoader(IThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
}
