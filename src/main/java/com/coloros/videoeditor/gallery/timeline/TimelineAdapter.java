/*
 * Drives a RecyclerView timeline of date rows and media thumbnails and keeps the ordered list of
 * picked media items. TimelineItemManager builds the rows, view types and positions from the list
 * passed to updateMediaItems, and holders are created per view type and bound using the adapter's
 * display flags. Drag selection arrives from TimelineRecyclerView as a series of selectRange calls
 * that grow or shrink the working sets addedItems and removedItems, updating visible check marks
 * and the change listener as the range moves. onSlideEnd then commits those sets into
 * selectedItems. Several paths cap picks at MAX_SELECTED_COUNT.
 */
package com.coloros.videoeditor.gallery.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.gallery.timeline.entity.BaseTimelineItem;
import com.coloros.videoeditor.gallery.timeline.entity.MediaTimelineItem;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.MediaItemViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.PlaceHolderViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.TemplateMediaItemViewHolder;
import com.coloros.videoeditor.gallery.timeline.viewholder.TimelineDateViewHolder;
import com.coloros.videoeditor.gallery.ui.CheckedMediaItemTextView;
import com.coloros.videoeditor.gallery.ui.TimelineRecyclerView;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TimelineAdapter extends RecyclerView.Adapter implements TimelineItemManager.OnTimelineItemListener, TimelineRecyclerView.OnSlideSelectListener {
    private final static String TAG = "TimelineAdapter";
    /**
     * View type ids returned by getItemViewType. While placeholderMode is on, media rows report
     * TYPE_PLACE_HOLDER instead of TYPE_MEDIA.
     */
    private static final int TYPE_DATE = 1;
    private static final int TYPE_MEDIA = 2;
    private static final int TYPE_PLACE_HOLDER = 4;
    /**
     * Upper bound on picks, checked against selectedItems, against the size of a working set, and
     * against selectedCount plus extraCount.
     */
    private static final int MAX_SELECTED_COUNT = 200;
    /**
     * Committed picks in pick order. Slide gestures only change this list in onSlideEnd;
     * setItemSelected, addSelectedItem, removeMissingItems and swapMediaItems change it directly.
     */
    private final List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * Working sets for the running slide: items the gesture will add, and items it will remove.
     * Linked sets keep the rows in insertion order and ignore duplicates.
     */
    private final Set<MediaTimelineItem> addedItems = new LinkedHashSet<>();
    private final Set<MediaTimelineItem> removedItems = new LinkedHashSet<>();
    private List<MediaItem> mediaItems = null;
    private IThumbnailLoader thumbnailLoader = null;
    private OnMediaItemChangeListener mediaItemChangeListener = null;
    private OnGestureListener gestureListener = null;
    /**
     * Range of the previous selectRange call in the current slide, or -1 when no slide is running.
     * Comparing it with the new range tells which edge of the range moved.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Direction of the running slide: true adds, false removes. It is decided once, on the first
     * selectRange call of a slide.
     */
    private boolean selecting = false;
    private final TimelineItemManager itemManager = new TimelineItemManager();
    /**
     * Set from outside through setSelectedCount. Together with extraCount it is compared with
     * MAX_SELECTED_COUNT in applySelection.
     */
    private int selectedCount;
    private int extraCount = 0;
    /**
     * When true, media rows are created and bound as PlaceHolderViewHolder instead of media
     * holders.
     */
    private boolean placeholderMode = false;
    private boolean slideEnabled = true;
    private boolean useMediaItemViewHolder = true;
    private boolean showThumbnail = true;
    /** Whether picked items show their pick number, the date rows a select-all, items a preview
     * button, and the pick count is shown. */
    private boolean showSelectNumber = true;
    private boolean showSelectAll = true;
    private boolean showPreview = true;
    private boolean showCount = true;
    /**
     * Passed to every media holder on bind as its click-enabled state.
     */
    private boolean checkable = true;
    /**
     * Makes initSelectedItems run only once per adapter.
     */
    private boolean initialized = false;
    private final Context context;
    private String overMaxMessage;
    private final TimelineRecyclerView recyclerView;

    /**
     * The adapter registers itself with itemManager before anything else, so that manager
     * callbacks such as getItemState reach this instance. The context and the over-max message
     * both come from the RecyclerView.
     */
    public TimelineAdapter(TimelineRecyclerView recyclerView) {
        itemManager.setOnTimelineItemListener(this);
        this.recyclerView = recyclerView;
        context = this.recyclerView.getContext();
        overMaxMessage = context.getResources().getString(R.string.picker_over_max_count);
    }

    public String getOverMaxMessage() {
        return overMaxMessage;
    }

    /**
     * @param thumbnailLoader thumbnail loader.
     */
    public void setThumbnailLoader(IThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    /**
     * @param changeListener list change listener.
     */
    public void setMediaItemChangeListener(OnMediaItemChangeListener changeListener) {
        mediaItemChangeListener = changeListener;
    }

    /**
     * Set the flag passed to newly created media item view holders.
     *
     * @param showThumbnail show thumbnail for item
     */
    /** Redraws the row of mediaItem. */
    public void updateItem(MediaItem mediaItem) {
        // A negative position means the item has no row, and then nothing is redrawn.
        int position = getItemPosition(mediaItem);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /** Redraws every row. */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void setShowSelectNumber(boolean showSelectNumber) {
        this.showSelectNumber = showSelectNumber;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

    /**
     * Set listener to listen gesture.
     *
     * @param gestureListener listener
     */
    public void setGestureListener(OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * @param placeholderMode placeholderMode
     */
    public void setPlaceholderMode(boolean placeholderMode) {
        this.placeholderMode = placeholderMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimelineViewHolder(parent, viewType);
    }

    /**
     * Create view holder with view type for item.
     *
     * @param parent   ViewGroup
     * @param viewType viewType
     */
    public BaseViewHolder createTimelineViewHolder(ViewGroup parent, int viewType) {
        // A null parent yields a null holder.
        if (parent == null) {
            return null;
        }

        BaseViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_DATE: {
                View dateView = layoutInflater.inflate(R.layout.timeline_date_item, parent, false);
                viewHolder = new TimelineDateViewHolder(dateView);
                break;
            }
            case TYPE_MEDIA: {
                View mediaItemView = layoutInflater.inflate(R.layout.timeline_media_item, parent, false);
                // Both holder classes inflate the same layout. The cast below requires
                // TemplateMediaItemViewHolder to be a MediaItemViewHolder.
                if (useMediaItemViewHolder) {
                    viewHolder = new MediaItemViewHolder(mediaItemView, context);
                } else {
                    viewHolder = new TemplateMediaItemViewHolder(mediaItemView, context);
                }
                MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) viewHolder;
                mediaItemViewHolder.setAdapter(this);
                // The holder is wired at creation time, so listener, loader and flags set after a
                // holder exists only reach holders created later.
                mediaItemViewHolder.setSelectedItems(selectedItems);
                mediaItemViewHolder.setSelectable(showThumbnail);
                mediaItemViewHolder.setThumbnailLoader(thumbnailLoader);
                mediaItemViewHolder.setChangeListener(mediaItemChangeListener);
                break;
            }
            case TYPE_PLACE_HOLDER: {
                View mediaItemView = layoutInflater.inflate(R.layout.place_holder_item, parent, false);
                viewHolder = new PlaceHolderViewHolder(mediaItemView, this);
                break;
            }
            // An unknown view type also yields a null holder, which bindTimelineViewHolder then
            // skips with a warning.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimelineViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * @param viewHolder view holder
     * @param position   position
     */
    public void bindTimelineViewHolder(BaseViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            Debugger.logWarn(TAG, "onBindViewHolder: viewHolder is null, position:" + position);
            return;
        }
        // Rows come from itemManager, so bind positions must match the manager's current item
        // list.
        BaseTimelineItem item = itemManager.getItem(position);
        if (item == null) {
            Debugger.logWarn(TAG, "onBindViewHolder: item is null, position:" + position);
            return;
        }
        // Placeholder holders are marked selected only when the manager's own view type for the
        // row is TYPE_PLACE_HOLDER.
        if (viewHolder instanceof PlaceHolderViewHolder) {
            ((PlaceHolderViewHolder) viewHolder).setSelected(item.viewType == TYPE_PLACE_HOLDER);
        } else if (viewHolder instanceof MediaItemViewHolder) {
            ((MediaItemViewHolder) viewHolder).setClickEnabled(checkable);
        }
        viewHolder.bindData(item.data, item.identifier);
        if (viewHolder instanceof MediaItemViewHolder) {
            MediaItemViewHolder mediaHolder = (MediaItemViewHolder) viewHolder;
            // These overrides run after bindData, so they win over whatever the holder set. An
            // empty text hides the pick number while the check view stays visible.
            if (!showSelectNumber) {
                mediaHolder.checkedText.setText("");
            }
            mediaHolder.previewView.setVisibility(showPreview ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = itemManager.getViewType(position);
        // Only media rows are swapped; date rows keep their type in placeholder mode.
        return placeholderMode && viewType == TYPE_MEDIA ? TYPE_PLACE_HOLDER : viewType;
    }

    @Override
    public int getItemCount() {
        return itemManager.getItemCount();
    }

    /**
     * @return placeHolderMode
     */
    public boolean getPlaceholderMode() {
        return placeholderMode;
    }

    /**
     * @param timelineItemCount timeline item count
     */
    public void setTimelineItemCount(int timelineItemCount) {
        itemManager.setHeaderHeight(timelineItemCount);
    }

    /**
     * Set slide enabled.
     *
     * @param slideEnabled true slide enabled, false slide not enabled
     */
    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    /**
     * Set whether media items use MediaItemViewHolder instead of TemplateMediaItemViewHolder.
     *
     * @param useMediaItemViewHolder true to use MediaItemViewHolder
     */
    public void setUseMediaItemViewHolder(boolean useMediaItemViewHolder) {
        this.useMediaItemViewHolder = useMediaItemViewHolder;
    }

    /**
     * @param position position
     */
    public void removeItemAt(int position) {
        itemManager.setItemHeight(position);
    }

    public void clearSelectedItems() {
        itemManager.computeTotalHeight();
    }

    /**
     * Update MediaItems Information.
     *
     * @param mediaItems media items
     * @return diff result
     */
    public DiffUtil.DiffResult updateMediaItems(List<MediaItem> mediaItems) {
        // The list is kept for refreshItemSelection and initSelectedItems. The caller receives the
        // diff and must dispatch it to this adapter so the rows and the manager agree.
        this.mediaItems = mediaItems;
        Debugger.logDebug(TAG, "[mMediaItemDataList]" + this.mediaItems);
        return itemManager.calculateDiff(this.mediaItems, context);
    }

    public void clearTimeline() {
        itemManager.refreshItems();
    }

    /**
     * Refresh selection list by mediaItem data set.
     */
    public void refreshItemSelection() {
        // Without data from updateMediaItems there is nothing to refresh.
        if (mediaItems == null) {
            return;
        }
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            if (mediaItemChangeListener != null) {
                // Each item's orientation is overwritten with the listener's value for it, and
                // then every row is redrawn.
                mediaItem.setOrientation(mediaItemChangeListener.getItemValue(mediaItem));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Remove media item when media file removed.
     *
     * @param canRemove canRemoveMediaItem
     */
    public void removeMissingItems(boolean canRemove) {
        if (canRemove) {
            // Missing items are gathered first and removed in a second loop, because removing from
            // selectedItems while iterating it would throw a ConcurrentModificationException. If
            // any file is missing, mediaItemChangeListener must be set.
            List<MediaItem> removeUnExistedMediaItems = new ArrayList<>();
            for (MediaItem selectedItem : selectedItems) {
                if (!FileUtil.isPathExists(selectedItem.getFilePath())) {
                    removeUnExistedMediaItems.add(selectedItem);
                }
            }
            for (MediaItem mediaItem : removeUnExistedMediaItems) {
                selectedItems.remove(mediaItem);
                // Each dropped item is reported as unchecked with index -1.
                mediaItemChangeListener.onItemChecked(mediaItem, false, -1);
            }
            removeUnExistedMediaItems.clear();
        }
    }

    /**
     * Clear the timeline items and refresh the list.
     */
    public void resetTimeline() {
        // Empties the manager's rows and redraws, leaving selectedItems as it is.
        itemManager.clearItems();
        notifyDataSetChanged();
    }

    /**
     * Get diary selected items.
     *
     * @return selected items.
     */
    public List<MediaItem> getSelectedItems() {
        // Returns the adapter's own list, so changes made by a caller change the adapter's picks.
        return selectedItems;
    }

    /**
     * @return position position
     */
    public int getItemPosition(MediaItem mediaItem) {
        return itemManager.positionOfMedia(mediaItem);
    }

    /**
     * @param start order index.
     * @param end   order index.
     */
    @Override
    public void onSlideSelected(int start, int end) {
        // Gestures are ignored while sliding is disabled. This path reports changes through
        // onItemChecked, because selectRange is called with slideSelect set to true.
        if (!slideEnabled) {
            return;
        }
        selectRange(start, end, true);
    }

    /**
     * select range items.
     *
     * @param start start
     * @param end   end
     */
    public void selectRange(int start, int end, boolean slideSelect) {
        // A negative start or a reversed range is rejected before any state changes, so the
        // previous range stays in place.
        if (start < 0 || start > end) {
            Debugger.logWarn(TAG, "onSlideSelect: wrong index rang: [" + start + ", " + end + "]");
            return;
        }

        // Collects only the rows newly added by this call. applySelection redraws just these rows
        // when the set is not empty, and otherwise the whole select set.
        Set<MediaTimelineItem> temp = new LinkedHashSet<>();

        // By default selecting fills addedItems and undoing fills removedItems. A removing slide
        // swaps the two roles.
        Set<MediaTimelineItem> selectSet = addedItems;
        Set<MediaTimelineItem> unselectSet = removedItems;
        if (startIndex >= 0 && endIndex >= 0) {
            if (!selecting) {
                selectSet = removedItems;
                unselectSet = addedItems;
            }
            // Only the bottom edge moved. For example, with the previous range 3..7, a new range
            // 3..5 sends rows 6..7 to the undo set, while a new range 3..9 adds rows 8..9.
            if (startIndex == start && endIndex != end) { // bottom
                if (endIndex > end) {
                    addItemsToSet(end + 1, endIndex, unselectSet, null);
                } else {
                    addItemsToSet(endIndex + 1, end, selectSet, temp);
                }
            } else if (endIndex == end && startIndex != start) { // top
                // Only the top edge moved. A start that moved up adds the new rows above, and a
                // start that moved down undoes the rows the range left.
                if (startIndex > start) {
                    addItemsToSet(start, startIndex - 1, selectSet, temp);
                } else {
                    addItemsToSet(startIndex, start - 1, unselectSet, null);
                }
            } else if (endIndex != end && startIndex != start) { // top & bottom
                // Both edges moved, which happens when the finger crosses the anchor. Both sets
                // are emptied, the old range is undone except for the anchor row, and the whole
                // new range is rebuilt. For example, 5..8 followed by 2..5 has startIndex 5 equal
                // to end 5, so rows 6..8 are undone.
                addedItems.clear();
                removedItems.clear();
                if (startIndex == end) {
                    addItemsToSet(startIndex + 1, endIndex, unselectSet, null);
                } else {
                    addItemsToSet(startIndex, endIndex - 1, unselectSet, null);
                }
                addItemsToSet(start, end, selectSet, temp);
            }
        } else {
            // On the first call of a slide the gesture removes when the first row is already
            // picked, and adds otherwise.
            BaseTimelineItem item = itemManager.getItem(start);
            if (item != null) {
                selecting = !selectedItems.contains(item.data);
            }
            if (!selecting) {
                selectSet = removedItems;
                unselectSet = addedItems;
            }
            addItemsToSet(start, end, selecting ? addedItems : removedItems, temp);
        }

        // The range is stored before applying, so the next call diffs against this one.
        startIndex = start;
        endIndex = end;
        applySelection(selectSet, unselectSet, temp, slideSelect);
    }

    /**
     * On slide select end callback.
     */
    @Override
    public void onSlideEnd() {
        // Clearing the indices makes the next selectRange start a new gesture.
        startIndex = -1;
        endIndex = -1;
        for (MediaTimelineItem item : (selecting ? addedItems : removedItems)) {
            if (selecting) {
                // Commits the working set. It stops adding at MAX_SELECTED_COUNT and skips
                // duplicates; with 198 picks and five rows added, only the first two are kept.
                if (selectedItems.size() < MAX_SELECTED_COUNT && !selectedItems.contains(item.data)) {
                    selectedItems.add(item.data);
                }
            } else {
                selectedItems.remove(item.data);
            }
        }
        addedItems.clear();
        removedItems.clear();
        // The listener hears the direction of the slide that just ended.
        if (gestureListener != null) {
            gestureListener.onSelectionChanged(selecting);
        }
    }

    /**
     * On slide range changed callback.
     *
     * @param start start
     * @param end   end
     */
    @Override
    public void onSlideRangeChanged(int start, int end) {
        if (!slideEnabled) {
            return;
        }
        // Same as onSlideSelected, but changes are reported through onItemUnchecked.
        selectRange(start, end, false);
    }

    private void showOverMaxToast() {
        ScreenUtils.showToast(context, context.getResources().getString(R.string.picker_over_max_count));
    }

    /**
     * Appends media rows in start..end, inclusive, to addSet and, when it is non-null, to
     * targetSet. Date rows, rows without data, rows whose MIME type is unsupported and local
     * videos shorter than 500 ms are skipped; each short video shows a toast.
     */
    private void addItemsToSet(int start, int end, Set<MediaTimelineItem> addSet, Set<MediaTimelineItem> targetSet) {
        if (start < 0 || start > end || addSet == null) {
            Debugger.logWarn(TAG, "addItemToSet: wrong index rang: [" + start + ", " + end + "] or set is null :" + (addSet == null));
            return;
        }

        for (int index = start; index <= end; index++) {
            BaseTimelineItem item = itemManager.getItem(index);
            // This tests the manager's view type, so the rows still count as media in placeholder
            // mode.
            if (item != null && item.viewType == TYPE_MEDIA && item.data != null) {
                // Once addSet holds MAX_SELECTED_COUNT items, the remaining rows in the range are
                // skipped.
                if (addSet.size() < MAX_SELECTED_COUNT) {
                    if (VideoTypeUtils.isSupportedMimeType(context, ((MediaTimelineItem) item).data.getMediaTypeName())) {
                        if (item.data instanceof LocalVideo && ((LocalVideo) item.data).getDurationMillis() < 500) {
                            ScreenUtils.showToast(context, R.string.editor_add_video_time_too_short, Toast.LENGTH_SHORT);
                        } else {
                            if (targetSet != null) {
                                targetSet.add((MediaTimelineItem) item);
                            }
                            addSet.add((MediaTimelineItem) item);
                        }
                    }
                }
            }
        }
    }

    private void applySelection(Set<MediaTimelineItem> selectSet, Set<MediaTimelineItem> unselectSet,
                                Set<MediaTimelineItem> updateSet, boolean itemListener) {
        // Undo pass: each row leaving the range is dropped from the select set and flipped back on
        // screen. Rows whose committed state already matches the gesture's result are left alone,
        // so picks made before the slide keep their check marks. mediaItemChangeListener must be
        // set here.
        for (MediaTimelineItem item : unselectSet) {
            selectSet.remove(item);
            if ((selecting && selectedItems.contains(item.data)) || (!selecting && !selectedItems.contains(item.data))) {
                continue;
            }
            int updatePosition = itemManager.indexOfItem(item);
            updateCheckView(updatePosition, item.data, !selecting);
            if (itemListener) {
                mediaItemChangeListener.onItemChecked(item.data, !selecting, -1);
            } else {
                mediaItemChangeListener.onItemUnchecked(item.data, !selecting, -1);
            }
        }
        // The undo set is emptied so that later calls do not undo the same rows again.
        unselectSet.clear();

        // Applies only the rows new in this call when there are any. Otherwise it reapplies every
        // row of the select set, for example when the range did not change or only shrank.
        for (MediaTimelineItem item : (!updateSet.isEmpty() ? updateSet : selectSet)) {
            // Uses the externally set counts, which this loop does not change itself. Once their
            // sum reaches MAX_SELECTED_COUNT, the loop stops, shows a toast and resets the slide.
            if (selecting && getSelectedCount() + getExtraCount() >= MAX_SELECTED_COUNT) {
                showOverMaxToast();
                recyclerView.resetSlide();
                break;
            }
            int updatePosition = itemManager.indexOfItem(item);
            updateCheckView(updatePosition, item.data, selecting);
            if (itemListener) {
                mediaItemChangeListener.onItemChecked(item.data, selecting, -1);
            } else {
                mediaItemChangeListener.onItemUnchecked(item.data, selecting, -1);
            }
        }
    }

    /**
     * Touches only a holder that is currently attached at that adapter position and reports
     * TYPE_MEDIA, so placeholder rows and off-screen rows are skipped; those show their new state
     * on their next bind.
     */
    private void updateCheckView(int updatePosition, MediaItem updateItem, boolean checked) {
        if (updatePosition < 0) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(updatePosition);
        if (viewHolder != null && viewHolder.getItemViewType() == TYPE_MEDIA) {
            MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) viewHolder;
            CheckedMediaItemTextView checkedView = mediaItemViewHolder.checkedText;
            View coverView = mediaItemViewHolder.coverView;
            if (checked) {
                checkedView.setVisibility(View.VISIBLE);
                // The badge shows the item's getRotation value.
                checkedView.setText(String.valueOf(updateItem.getRotation()));
                coverView.setVisibility(View.VISIBLE);
            } else {
                checkedView.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Initialize MyMoment selected items.
     */
    public void initSelectedItems() {
        // Paths come from the "select_media_path_list" intent extra, when the context is a
        // BaseCommonActivity.
        if (initialized) {
            return;
        }
        ArrayList<String> selectedPaths = new ArrayList<>();
        List<MediaItem> addMediaItem = new ArrayList<>();
        if (context instanceof BaseCommonActivity) {
            Intent intent = ((BaseCommonActivity) context).getIntent();
            if (intent.getStringArrayListExtra("select_media_path_list") != null) {
                selectedPaths.addAll(intent.getStringArrayListExtra("select_media_path_list"));
            }
        }
        Debugger.logDebug(TAG, "[initSelectedItemView] mMediaItemDataList" + mediaItems);
        if (mediaItems != null) {
            for (MediaItem item : mediaItems) {
                if (selectedPaths.contains(item.getFilePath())) {
                    addMediaItem.add(item);
                    // The scan stops once every path has been matched, which only happens when
                    // each listed path matches exactly one item.
                    if (addMediaItem.size() == selectedPaths.size()) {
                        break;
                    }
                }
            }
        }
        // Orders the matches by their position in the path list. With paths [b, a] and media items
        // in the order a, b, the result is b, a.
        addMediaItem.sort(new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return selectedPaths.indexOf(o1.getFilePath()) - selectedPaths.indexOf(o2.getFilePath());
            }
        });
        Debugger.logDebug(TAG, "[initSelectedItemView] add selected Item" + addMediaItem.toString());
        for (MediaItem item : addMediaItem) {
            addSelectedItem(item);
        }
        // The event on this LiveDataBus channel is posted even when no path matched, and then
        // initialized is set.
        LiveDataBus.getInstance().getChannel("notice_my_moment_select_material_picker_init").postValue(true);
        initialized = true;
    }

    /**
     * Set check status for view.
     *
     * @param updateItem mediaItem
     * @param checked    true to checked or false to unChecked
     */
    public void setItemSelected(MediaItem updateItem, boolean checked) {
        // The view is updated when the item has a row. The list change below happens even when it
        // has none.
        int updatePosition = itemManager.positionOfMedia(updateItem);
        if (updatePosition != -1) {
            updateCheckView(updatePosition, updateItem, checked);
        } else {
            Debugger.logError(TAG, "setCheckByItem,position is invalid ,mediaItem =" + updateItem);
        }
        // Checking an item skips duplicates and stops at MAX_SELECTED_COUNT. Unchecking removes
        // the item when it is present.
        if (!checked) {
            selectedItems.remove(updateItem);
        } else if (selectedItems.size() < MAX_SELECTED_COUNT && !selectedItems.contains(updateItem)) {
            selectedItems.add(updateItem);
        }
    }

    /**
     * Swap the media position.
     *
     * @param fromPosition source position
     * @param toPosition   target position
     */
    public void swapMediaItems(int fromPosition, int toPosition) {
        int size = selectedItems.size();
        // If either index is outside selectedItems, nothing happens.
        if (fromPosition >= 0 && fromPosition < size && toPosition >= 0 && toPosition < size) {
            Collections.swap(selectedItems, fromPosition, toPosition);
            Debugger.logDebug(TAG, "swapMediaItem from " + fromPosition + " to " + toPosition);
        }
    }

    /**
     * @param extraCount extra count
     */
    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    /**
     * Get extra count.
     *
     * @return the extraCount.
     */
    public int getExtraCount() {
        return extraCount;
    }

    /**
     * Get timeline selected count.
     *
     * @return the selectedCount.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * set selected media item count.
     *
     * @param selectedCount selected media item count.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Get media item order from the change listener.
     *
     * @param mediaItem mediaItem.
     * @return media item order.
     */
    @Override
    public int getItemState(MediaItem mediaItem) {
        // Returns 0 when no change listener is set.
        return mediaItemChangeListener != null ? mediaItemChangeListener.getItemValue(mediaItem) : 0;
    }

    /**
     * Add selected item.
     *
     * @param addItem selected item.
     */
    public void addSelectedItem(MediaItem addItem) {
        // Skips duplicates but, unlike setItemSelected, does not check MAX_SELECTED_COUNT.
        if (!selectedItems.contains(addItem)) {
            selectedItems.add(addItem);
        }
    }

    /**
     * Set timeline item checkable to control item is just preview or selectable.
     *
     * @param checkable true set item checkable.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the row position itself.
        return position;
    }

    /**
     * Listener for media item events.
     */
    public interface OnMediaItemChangeListener {
        /**
         * Callback on media item click.
         *
         * @param item          media item
         * @param selectedIndex selected orientation
         * @param view          media item view
         */
        void onMediaItemClick(MediaItem item, int selectedIndex, View view, List<MediaItem> payloads);

        /**
         * Callback on media item check.
         *
         * @param item          media item
         * @param checked       true: checked, false: unChecked
         * @param selectedIndex selected index
         */
        void onItemChecked(MediaItem item, boolean checked, int selectedIndex);

        /**
         * Callback on media item check state change while the slide range changes.
         *
         * @param item          media item
         * @param unchecked     check state
         * @param selectedIndex selected index
         */
        void onItemUnchecked(MediaItem item, boolean unchecked, int selectedIndex);

        /**
         * Get item can check or not.
         *
         * @return true, can check the item.
         */
        boolean isItemCheckable(MediaItem mediaItem);

        /**
         * Get item order in the MyMoment picker.
         *
         * @return item order.
         */
        int getItemValue(MediaItem mediaItem);

        /**
         * data recycled listener.
         * @param mediaItem recycled view
         */
        void onViewRecycled(View mediaItem);
    }

    /**
     * Listener for slide selection gestures.
     */
    public interface OnGestureListener {
        /**
         * Call back gesture event.
         *
         * @param select true selected or false unSelected
         */
        void onSelectionChanged(boolean select);
    }
}
