package com.coloros.videoeditor.gallery.timeline;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.timeline.entity.BaseTimelineItem;
import com.coloros.videoeditor.gallery.timeline.entity.DateTimelineItem;
import com.coloros.videoeditor.gallery.timeline.entity.MediaGroupCount;
import com.coloros.videoeditor.gallery.timeline.entity.MediaTimelineItem;
import com.coloros.videoeditor.gallery.timeline.entity.PlaceHolderItem;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * [RecyclerView Item managerment class]
 * <p>
 * Builds the timeline items (date headers, media items and placeholders) and
 * computes the diff between the shown list and a newly built one.
 */
public class TimelineItemManager {
    private static final String TAG = "TimelineItemManager";

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000). A new date group starts only when two day
     * starts are at least this far apart.
     */
    private static final int ONE_DAY_MILLIS = 86400000;

    /**
     * This is the list the adapter reads. Only refreshItems and clearItems change it.
     */
    private final List<BaseTimelineItem> timelineItems = new ArrayList<>();

    /**
     * Holds one counter per date group, in the order the headers were added. Each buildItems call
     * rebuilds it.
     */
    private final List<MediaGroupCount> groupCounts = new ArrayList<>();

    private OnTimelineItemListener listener = null;

    private int totalHeight;

    private int headerHeight;

    private int itemHeight;

    /**
     * Built by the last calculateDiff and held until refreshItems copies it into timelineItems. It
     * is null when the input list was null or empty.
     */
    private List<BaseTimelineItem> items;

    /**
     * set the interface business side implementation
     *
     * @param dataSetListener listener
     */
    public void setOnTimelineItemListener(OnTimelineItemListener dataSetListener) {
        this.listener = dataSetListener;
    }

    /**
     * [calculate callback functions for diff items]
     * this method call buildItems() method to get a total list of all item
     * and compares it with the items shown now
     *
     * @param newList list to set
     * @param context context
     * @return result
     */
    public DiffUtil.DiffResult calculateDiff(List<MediaItem> newList, Context context) {
        // Builds the new list without touching timelineItems, so the adapter keeps reading the old
        // list until refreshItems is called.
        this.items = buildItems(newList, context);
        // Snapshot of the shown list, so a later refreshItems does not change the list this result
        // was computed against.
        List<BaseTimelineItem> oldList = (List<BaseTimelineItem>) ((ArrayList<BaseTimelineItem>) timelineItems).clone();
        DiffUtil.Callback callback = new DiffCallBack(oldList, this.items);
        // Move detection is off, so reordered items show up as removals and insertions.
        return DiffUtil.calculateDiff(callback, false);
    }

    /**
     * Makes the list from the last calculateDiff the shown list. The shown list is left empty if
     * that build returned null.
     */
    public void refreshItems() {
        timelineItems.clear();
        if (items != null && !items.isEmpty()) {
            timelineItems.addAll(items);
        }
    }

    public void clearItems() {
        timelineItems.clear();
    }

    /**
     * get the current position in the RecyclerView's item
     *
     * @param pos pos
     * @return data
     */
    public BaseTimelineItem getItem(int pos) {
        // Out-of-range positions are logged and return null instead of throwing.
        if (pos < 0 || pos >= timelineItems.size()) {
            Debugger.logError(TAG, "getItemByIndex out of index, pos = " + pos);
            return null;
        }
        return timelineItems.get(pos);
    }

    /**
     * get index by specific data item
     *
     * @param item item
     * @return index for this data
     */
    public int indexOfItem(BaseTimelineItem item) {
        return timelineItems.indexOf(item);
    }

    /**
     * get the item position of MediaItem
     *
     * @param item item
     * @return index for this media item
     */
    public int positionOfMedia(MediaItem item) {
        if (timelineItems.isEmpty()) {
            return -1;
        }
        // Returns the first item whose data equals the media item, or -1. Placeholders carry null
        // data and are skipped.
        int count = timelineItems.size();
        for (int i = 0; i < count; i++) {
            if (timelineItems.get(i) != null && timelineItems.get(i).data != null && timelineItems.get(i).data.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * get the view type
     *
     * @param pos pos
     * @return view type
     */
    public int getViewType(int pos) {
        // Out-of-range positions return -1 instead of a view type.
        if (pos < 0 || pos >= timelineItems.size()) {
            Debugger.logError(TAG, "getViewTypeByPosition out of index, pos = " + pos);
            return -1;
        }
        return timelineItems.get(pos).viewType;
    }

    public int getItemCount() {
        return timelineItems.size();
    }

    /**
     * Turns the media list into a date header, media items and padding placeholders for each
     * group, and recomputes groupCounts and totalHeight. The input is expected newest first.
     * Returns null for null or empty input.
     */
    private List<BaseTimelineItem> buildItems(List<MediaItem> data, Context context) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        List<BaseTimelineItem> items = new ArrayList<>();
        // Starts above any real timestamp, so the first item is never treated as later than the
        // current group.
        long lastDateTs = Long.MAX_VALUE;
        int nRow;
        int size = data.size();
        long dateTs;
        groupCounts.clear();
        totalHeight = 0;
        for (int i = 0; i < size; i++) {
            MediaItem item = data.get(i);

            // Seconds are converted to milliseconds. When that gives 0, the millisecond date is
            // used instead.
            dateTs = item.getDateTaken() * 1000L;
            if (dateTs == 0L) {
                dateTs = item.getDuration();
            }
            item.setDateText(GalleryUtils.formatDate(context, dateTs));
            boolean isDiffDate = true;
            // A later or same-day item stays in the current group. An item from the previous day
            // gives a difference of exactly ONE_DAY_MILLIS, so it starts a new group.
            if (dateTs >= lastDateTs || (TextUtil.getHourStartMillis(lastDateTs) - TextUtil.getHourStartMillis(dateTs)) < ONE_DAY_MILLIS) {
                isDiffDate = false;
            }

            if (isDiffDate) {
                Debugger.logDebug(TAG, "updateTimeNodes: is different date");
                // The group key is the start of the item's day, not the item's own time.
                lastDateTs = TextUtil.getHourStartMillis(dateTs);
                // Closes the previous group first: its height is added and its last row padded
                // before the new header, so placeholders stay in the group they fill. On the first
                // group the index is -1 and nothing is padded.
                addLastGroupHeight();
                addPlaceholders(items, groupCounts.size() - 1);
                String strDate = GalleryUtils.formatDate(context, lastDateTs);
                items.add(new DateTimelineItem(strDate));
                groupCounts.add(new MediaGroupCount());
            }

            // Without a listener every item gets state 0.
            item.setState(listener != null ? listener.getItemState(item) : 0);

            // The identifier is the index in the input list, and areContentsTheSame compares it.
            items.add(new MediaTimelineItem(item, i));
            if (groupCounts.size() > 0) {
                nRow = groupCounts.size() - 1;
                groupCounts.get(nRow).increment();
            }
            // The last group has no following header to close it, so it is closed here.
            if (i == size - 1) {
                addLastGroupHeight();
                addPlaceholders(items, groupCounts.size() - 1);
            }
        }
        return items;
    }

    /**
     * Pads a group's last row to three columns. A count of 7 leaves remainder 1, giving 2
     * placeholders. Counts divisible by 3 give 3, which is rejected below. Invalid indexes add
     * nothing.
     */
    private void addPlaceholders(List<BaseTimelineItem> items, int groupIndex) {
        int placeHolderCount = 0;
        // pad the last row of the group up to three columns
        if (groupIndex >= 0 && groupIndex < groupCounts.size()) {
            double remainder = groupCounts.get(groupIndex).getCount() % 3;
            placeHolderCount = 3 - (int) remainder;
        }
        if (placeHolderCount > 0 && placeHolderCount < 3) {
            for (int i = 0; i < placeHolderCount; i++) {
                items.add(new PlaceHolderItem());
            }
        }
    }

    public void setHeaderHeight(int height) {
        this.headerHeight = height;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    /**
     * Sums one header per group plus ceil(count / 3) rows per group. For groups of 4 and 3 items,
     * header 40 and item 100: 2×40 + (2+1)×100 = 380. A null counter stops the sum early.
     */
    public void computeTotalHeight() {
        totalHeight = 0;
        List<MediaGroupCount> counts = groupCounts;
        totalHeight = counts.size() * headerHeight;
        if (counts == null || counts.size() <= 0) {
            return;
        }

        double rowHeight;
        for (int i = 0; i < counts.size(); i++) {
            MediaGroupCount count = counts.get(i);
            if (count == null) {
                return;
            }

            rowHeight = Math.ceil(count.getCount() / 3);
            totalHeight += ((int) rowHeight) * itemHeight;
        }
    }

    /**
     * Adds the newest group's rows plus one header. For 5 items, item 100 and header 40: ceil(5/3)
     * = 2 rows, so 240 in total.
     */
    private void addLastGroupHeight() {
        int nRow;
        if (groupCounts.isEmpty()) {
            return;
        }
        nRow = groupCounts.size() - 1;
        MediaGroupCount count = groupCounts.get(nRow);
        if (count == null) {
            return;
        }

        // getCount returns a double, so the division keeps its fraction before ceil.
        double rowHeight = Math.ceil(count.getCount() / 3);
        totalHeight += ((int) rowHeight) * itemHeight;
        totalHeight += headerHeight;
    }

    /**
     * [set listener for items]
     * <p>
     * supplies the state set on each media item while the items are built
     */
    public interface OnTimelineItemListener {
        /**
         * get the state of mediaitem
         *
         * @param mediaItem mediaItem
         * @return state
         */
        int getItemState(MediaItem mediaItem);

    }

    /**
     * Items are the same when their view types match, so DiffUtil pairs positions by type. The
     * contents check then decides whether to rebind.
     */
    private static class DiffCallBack extends DiffUtil.Callback {
        private final List<BaseTimelineItem> oldItems;

        private final List<BaseTimelineItem> newItems;

        public DiffCallBack(List<BaseTimelineItem> oldItems, List<BaseTimelineItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems == null ? 0 : newItems.size();
        }

        /**
         * For DiffUtil compared list of two identical if is the same data，
         * items are the same when their view types match
         * @param oldItemPosition position
         * @param newItemPosition position
         * @return result
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            BaseTimelineItem oldItem = oldItems.get(oldItemPosition);
            BaseTimelineItem newItem = newItems.get(newItemPosition);
            return oldItem.viewType == newItem.viewType;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            BaseTimelineItem oldItem = oldItems.get(oldItemPosition);
            BaseTimelineItem newItem = newItems.get(newItemPosition);

            if (oldItem.viewType != newItem.viewType) {
                return false;
            }

            // Date headers compare their date text.
            if (oldItem.viewType == 1) {
                return oldItem.data.equals(newItem.data);
            }

            // Both the path and the source index must match. A shifted index alone counts as a
            // change.
            if (oldItem.viewType == 2) {
                MediaItem oldMedia = (MediaItem) oldItem.data;
                MediaItem newMedia = (MediaItem) newItem.data;
                Path oldPath = oldMedia.getPath();
                Path newPath = newMedia.getPath();
                return oldPath.toString().equals(newPath.toString()) && oldItem.identifier == newItem.identifier;
            }

            // Placeholders and other types always count as changed, so they are always rebound.
            return false;
        }
    }
}
