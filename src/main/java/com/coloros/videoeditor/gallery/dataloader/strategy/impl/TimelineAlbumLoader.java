/*
 * Builds day-by-day timeline memories from items that other loaders hand over, using three static
 * collections: folderByDay holds the winning folder for each day, itemsByDay holds that day's
 * items, and dayKeys holds the distinct days. TodayAlbumLoader feeds items through the static
 * addToAlbum. There a higher-priority folder displaces a day's earlier items and an equal-priority
 * one adds to them. The constructor clears all three collections and seeds today's entry, so
 * creating a TimelineAlbumLoader discards anything addToAlbum stored before it. getAlbumFolders
 * sorts the days newest first, queries folders for each day and trims priority-96 days to their
 * largest folder group. splitIntoMemories turns a day into at most one memory of three or more
 * items, and postProcessMemories merges adjacent 95 memories, numbers 96 titles and sorts by day.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.collection.ArrayMap;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TimelineAlbumLoader extends IAlbumLoader {
    /**
     * The winning folder for each day, keyed by the lower-cased day string. Its priority decides
     * whether a later folder replaces it, and applyFolderToMemory reads its name and priority to
     * set the memory's title and subtype.
     */
    private static Map<String, AlbumFolder> folderByDay = new ArrayMap<String, AlbumFolder>();
    /**
     * The items for each lower-cased day. Today's list can hold a null entry from the constructor,
     * so readers of these lists have to skip nulls, as groupByDay and splitIntoMemories do.
     */
    private static Map<String, List<MediaItem>> itemsByDay = new ArrayMap<String,  List<MediaItem>>();
    /**
     * The distinct days in their original case, in the order getAlbumFolders queries them once
     * sortDays has run. Unlike the two maps, membership here is checked without lower-casing.
     */
    private static List<String> dayKeys = new ArrayList<String>();

    /**
     * Add the item to the specified day folder.
     *
     * @param day the day represents a folder
     * @param folder the folder
     */
    public static void addToAlbum(String day, AlbumFolder folder, MediaItem item, int albumType) {
        // Pack album type to item
        if (item != null) {
            // The flag records the supplying album type, and the local path is overwritten with
            // the folder name so that groupByDay can later split one day's items by folder; both
            // setters act on the caller's item.
            item.setFlags(albumType);
            // persist the folder name to item path
            item.setLocalPath(folder.name);
        }
        // Add item to folder.
        if (itemsByDay.containsKey(day.toLowerCase())) {
            AlbumFolder currFolder = folderByDay.get(day.toLowerCase());
            if (currFolder != null && folder.priority >= currFolder.priority) {
                List<MediaItem> items = itemsByDay.get(day.toLowerCase());
                if (items != null) {
                    if (folder.priority > currFolder.priority) {
                        items.clear();
                        items.add(item);
                    } else if (folder.priority == currFolder.priority) {
                        items.add(item);
                    }
                }
            }
        } else {
            // Start a new item list for this day.
            List<MediaItem> items = new ArrayList<MediaItem>();
            // The item may be null here, since the constructor passes null, so a new list can
            // start with a null entry.
            items.add(item);
            itemsByDay.put(day.toLowerCase(), items);
        }
        // Add key to folder elements of dayKeys to keep distinct.
        if (!dayKeys.contains(day)) {
            dayKeys.add(day);
            folderByDay.put(day.toLowerCase(), folder);
        } else {
            AlbumFolder currFolder = folderByDay.get(day.toLowerCase());
            if (currFolder == null || folder.priority > currFolder.priority) {
                folderByDay.put(day.toLowerCase(), folder);
            }
            if (albumType == 95) {
                // Album type 95 always overrides the current folder of this day.
                folderByDay.put(day.toLowerCase(), folder);
            }
        }
    }

    /**
     * Clears the shared caches, then registers today's day with a named folder and no item. This
     * gives today a day key and a folder entry even when no item from today arrives.
     */
    public TimelineAlbumLoader() {
        logTag = "TimelineAlbumLoader";
        // Make sure all caches to be clear.
        clearCaches();

        // Add the today's item whatever.
        Date now = new Date();
        // Today's key uses the same dateFormat that sortDays and splitIntoMemories parse, so it
        // sorts and matches like any other day.
        String nowDay = dateFormat.format(now);
        Debugger.logDebug(logTag, "TimelineAlbumLoader;day=" + nowDay);
        AlbumFolder folder = new AlbumFolder(99);
        Context context = ContextUtil.getAppContext();
        Resources resources = context.getResources();
        folder.name = resources.getString(R.string.moment_chosen_today);
        addToAlbum(nowDay, folder, null, getAlbumType());
    }

    /**
     * Returns the provider's folders for every cached day, newest day first. A day whose query
     * gives a null cursor contributes nothing, and an exception while reading is logged, keeping
     * the folders already read.
     */
    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        // Sort folders
        sortDays();

        List<AlbumFolder> folders = new ArrayList<AlbumFolder>();
        for (String day : dayKeys) {
            Cursor cursor = GalleryOpenProviderHelper.queryFoldersByDay(ContextUtil.getAppContext(), day);
            if (cursor == null) {
                Debugger.logError(logTag,  "getAlbumFolders cursor is null");
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    AlbumFolder folder = new AlbumFolder(getAlbumType());
                    folder.readFromCursor(cursor);
                    folders.add(folder);
                }
                // For days of type 96, keep only the largest group of items sharing a folder name.
                for (Map.Entry<String, List<MediaItem>> entry : itemsByDay.entrySet()) {
                    String key = entry.getKey();
                    List<MediaItem> first = entry.getValue();
                    if (first != null && first.size() > 0
                            && folderByDay.containsKey(key)
                            && Objects.requireNonNull(folderByDay.get(key)).priority == 96) {
                        // Items are grouped by the folder name that addToAlbum wrote into their
                        // local path, the groups are ordered largest first, and the first group
                        // replaces the day's list. Example: paths A, B, A give A:2 and B:1, so the
                        // day keeps its two A items; on a tie the group seen first wins because
                        // the sort is stable. This pass runs once for each day with a cursor, but
                        // after the first run each list is a single group, so later runs change
                        // nothing.
                        List<MediaItem> mediaItems = firstList(sortByCount(groupByDay(first)));
                        if (mediaItems != null && mediaItems.size() > 0) {
                            entry.setValue(mediaItems);
                        }
                    }
                }
            } catch (Exception e) {
                Debugger.logError(logTag, "getAlbumFolders exception:" + e);
            } finally {
                // Closing in finally releases each day's cursor even when reading it throws.
                Utils.closeQuietly(cursor);
            }
        }

        return folders;
    }

    /**
     * Sorts the day keys by date, newest first.
     */
    private void sortDays() {
        // Days that dateFormat cannot parse are logged and left out. If any day parsed, dayKeys is
        // rebuilt from the parsed days only, so unparsable keys disappear; if none parsed, the
        // list stays as it was.
        Map<Date, String> dateMap = new ArrayMap<Date, String>();
        List<Date> dates = new ArrayList<Date>();
        Iterator<String> iterator = dayKeys.iterator();
        while (iterator.hasNext()) {
            String day = iterator.next();
            try {
                Date date = dateFormat.parse(day);
                dates.add(date);
                dateMap.put(date, day);
            } catch (ParseException e) {
                Debugger.logError(logTag, "sortList exception:" + e);
            }
        }

        // Sort the day list.
        Collections.sort(dates, (lhs, rhs) -> compareDates(lhs, rhs));

        // Rebuild the days.
        if (!dates.isEmpty()) {
            dayKeys.clear();
            Iterator<Date> dateIterator = dates.iterator();
            while (dateIterator.hasNext()) {
                Date d = dateIterator.next();
                if (dateMap.get(d) != null) {
                    dayKeys.add(dateMap.get(d));
                }
            }
        }
    }

    /**
     * The comparator of sort day list.
     */
    private static int compareDates(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        }
        // Compares the sign of the long difference instead of casting it to int, which could
        // overflow for dates far apart. The reversed subtraction puts later dates first, and a
        // null date compares equal.
        long diff = date2.getTime() - date1.getTime();
        if (diff > 0) {
            return 1;
        } else  if (diff < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Builds at most one memory for a folder whose name is a day string. Today's folder uses the
     * items passed in, while any other cached day uses its list from itemsByDay.
     */
    @Override
    protected List<MemoryData> splitIntoMemories(AlbumFolder folder, List<MediaItem> items) {
        String curTime = dateFormat.format(new Date());
        List<MemoryData> memories = new ArrayList<MemoryData>();
        if (itemsByDay.containsKey(folder.name) || curTime.equalsIgnoreCase(folder.name)) {
            List<MediaItem> memoryItems = new ArrayList<MediaItem>();
            // Proceed items of this folder.
            if (curTime.equalsIgnoreCase(folder.name)) {
                memoryItems = items;
            } else {
                // Show all items of the same day;
                memoryItems = itemsByDay.get(folder.name);
            }
            if (memoryItems == null || memoryItems.size() == 0) {
                return memories;
            }

            // Apply filters for folders.
            List<MediaItem> filteredMemoryItems = new ArrayList<MediaItem>();
            long curMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            for (MediaItem item : memoryItems) {
                if (item == null) {
                    continue;
                }

                long duration = item.getDuration();
                // An item's time is getDuration() when that is positive, otherwise getDateTaken()
                // times 1000.
                long current = duration > 0 ? duration : item.getDateTaken() * 1000L;
                calendar.setTimeInMillis(current);
                int year = calendar.get(Calendar.YEAR);
                long nowHourStart = TextUtil.getHourStartMillis(curMillis);
                long itemHourStart = TextUtil.getHourStartMillis(current);
                // diff is taken between hour-start values, so an item from now's hour gives 0 and
                // passes, while a negative diff (the item's hour start after now's) is dropped.
                // 7776000000 ms is 90 × 86,400,000, so an item 91 days old fails.
                long diff = nowHourStart - itemHourStart;

                // Within three years, not in the future and at most 90 days old.
                if (Math.abs(curYear - year) <= 3 && diff >= 0 && Math.abs(diff) <= 7776000000L){
                        // Only items whose own formatted day equals this folder's name are kept,
                        // so a cached list cannot put items of other days into this day's memory.
                        if (folder.name.equalsIgnoreCase(dateFormat.format(new Date(current)))) {
                            filteredMemoryItems.add(item);
                        }
                }
            }

            // One memory collects every filtered item; the loop only widens its time range,
            // updates its counts and refreshes its folder data.
            StoryMemory memory = new StoryMemory();
            for (MediaItem item : filteredMemoryItems) {
                memory.albumKey = folder.name;
                // For days of type 96, rename the day's folder after the item's folder name.
                if (folderByDay != null && folderByDay.containsKey(folder.name) && Objects.requireNonNull(folderByDay.get(folder.name)).priority == 96
                        && itemsByDay.containsKey(folder.name)) {
                    // For a priority-96 day, the stored day folder is renamed to the item's local
                    // path, which addToAlbum set to the folder name, and applyFolderToMemory below
                    // reads that name as the title. The last item's path wins, though after the
                    // pruning in getAlbumFolders all of a day's items share one path.
                    List<MediaItem> mediaItemList = itemsByDay.get(folder.name);
                    if (mediaItemList != null && mediaItemList.size() > 0) {
                        if (folderByDay != null && folderByDay.containsKey(folder.name)) {
                            Objects.requireNonNull(folderByDay.get(folder.name)).name = item.getLocalPath();
                        }
                    }
                }

                // Called once for each item so that the title picks up the rename just made; it
                // also sets tag, createTime and subType.
                applyFolderToMemory(memory, folder);
                memory.type = getAlbumType();

                long value = item.getDuration();
                // Here the time falls back from getDuration() to getDateTaken() and then to
                // getDateAdded(), the last two times 1000, so an item without a taken date still
                // has a time.
                long duration = value > 0 ? value :
                        (item.getDateTaken() > 0 ? item.getDateTaken() : item.getDateAdded()) * 1000L;
                memory.startTime = Math.min(memory.startTime, duration);
                // If startTime is zero or below, min keeps it there, so this step replaces such a
                // value with the item's time. Example: starting from 0 with item times 5000 then
                // 3000, startTime becomes 5000 and then 3000.
                if (memory.startTime <= 0) {
                    memory.startTime = duration;
                }
                memory.endTime = Math.max(memory.endTime, duration);

                // Any item that is not a LocalVideo counts as an image.
                if (item instanceof LocalVideo) {
                    memory.videoCount ++;
                } else {
                    memory.imageCount ++;
                }
            }

            // Ignore folders with fewer than three items.
            final int limit = 3;
            // Example: a day with only two surviving items produces no memory and returns an empty
            // list.
            if (filteredMemoryItems.size() >= limit) {
                MemoryData memoryData = new MemoryData(memory);
                memoryData.setItems(filteredMemoryItems);
                memories.add(memoryData);
            }
        }

        return memories;
    }

    /**
     * Group the items by their local path.
     */
    private LinkedHashMap<String, List<MediaItem>> groupByDay(List<MediaItem> items) {
        // Groups items by local path in first-seen order, skipping nulls. addToAlbum set that path
        // to the folder name, so one day's items split by folder; a null or empty list gives an
        // empty map.
        LinkedHashMap<String, List<MediaItem>> groups = new LinkedHashMap<String, List<MediaItem>>();
        if (items == null || items.size() == 0) {
            return groups;
       }

        Iterator<MediaItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            if (item == null) {
                continue;
            }
            String day = item.getLocalPath();
            if (groups.containsKey(day)) {
                List<MediaItem> mediaItems = groups.get(day);
                mediaItems.add(item);
            } else {
                List<MediaItem> mediaItems = new ArrayList<MediaItem>();
                mediaItems.add(item);
                groups.put(day, mediaItems);
            }
        }

        return groups;
    }

    /**
     * Sort the map by items count.
     */
    private LinkedHashMap<String, List<MediaItem>> sortByCount(LinkedHashMap<String, List<MediaItem>> map) {
        // Copies the entries into a list, sorts it largest group first, and rebuilds a
        // LinkedHashMap so that iteration follows the sorted order. The input map is not modified.
        List<Map.Entry<String, List<MediaItem>>> list = new LinkedList<Map.Entry<String, List<MediaItem>>>(map.entrySet());
        // Sort list with comparator,to compare the Map values.
        Collections.sort(list, (lhs, rhs) -> compareEntrySizes(lhs, rhs));

        LinkedHashMap<String, List<MediaItem>> sortedMap = new LinkedHashMap<String, List<MediaItem>>();
        for (Map.Entry<String, List<MediaItem>> item : list) {
            sortedMap.put(item.getKey(), item.getValue());
        }
        return sortedMap;
    }

    /**
     * The rule of count size.
     */
    private static int compareEntrySizes(Map.Entry<String, List<MediaItem>> lhs, Map.Entry<String, List<MediaItem>> rhs) {
        // Subtracting lhs size from rhs size puts larger groups first. Sizes are non-negative
        // ints, so the difference cannot overflow.
        return rhs.getValue().size() - lhs.getValue().size();
    }

    /**
     * Returns the first non-null list in iteration order, which after sortByCount is the largest
     * group, or null for an empty map. The caller checks for null before using the result.
     */
    private List<MediaItem> firstList(LinkedHashMap<String, List<MediaItem>> map) {
        List<MediaItem> result = null;
        for (Map.Entry<String, List<MediaItem>> entry : map.entrySet()) {
            result = entry.getValue();
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Check if two times are at most one day apart.
     */
    private boolean isWithinOneDay(long time1, long time2) {
        // Both times pass through TextUtil.getHourStartMillis before being compared, and their
        // order does not matter. The bound is inclusive, so a difference of exactly
        // DateUtils.DAY_IN_MILLIS (86,400,000 ms) still counts as within one day.
        long hourStart1 = TextUtil.getHourStartMillis(time1);
        long hourStart2 = TextUtil.getHourStartMillis(time2);
        long diff = Math.abs(hourStart1 - hourStart2);
        if (diff <= DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Check if two memories have the same type and title.
     */
    private boolean isSameMemory(MemoryData data1, MemoryData data2) {
        // Memories match only when both models and their memories exist, their types are equal and
        // their titles are equal; TextUtils.equals treats two null titles as equal.
        if (data1 == null || data2 == null || data1.getMemory() == null || data2.getMemory() == null) {
           return false;
        }
        if (data1.getMemory().type == data2.getMemory().type) {
           return TextUtils.equals(data1.getMemory().title, data2.getMemory().title);
        }
        return false;
    }

    /**
     * Merge memory item with current one.
     */
    private MemoryData mergeMemory(MemoryData oldData, MemoryData newData) {
        // Merge the memory into cur one;
        if (newData == null || newData.getMemory() == null) {
            return oldData;
        }

        // Folds newData into oldData in place and returns oldData. The time range widens, the
        // counts add up, the tag is rebuilt from the widened range, and the new items are appended
        // to the old item list when both lists exist. oldData must not be null here.
        StoryMemory oldMemory = oldData.getMemory();
        StoryMemory newMemory = newData.getMemory();
        // Update mata data.
        oldMemory.startTime = Math.min(oldMemory.startTime, newMemory.startTime);
        oldMemory.endTime = Math.max(oldMemory.endTime, newMemory.endTime);
        oldMemory.imageCount += newMemory.imageCount;
        oldMemory.videoCount += newMemory.videoCount;
        // Update the new tag which contains both time range as subTag
        oldMemory.tag = AlbumConstants.getDateRangeText(oldMemory);
        // Merge items
        if (oldData.getItems() != null && newData.getItems() != null) {
            List<MediaItem> oldItems = oldData.getItems();
            List<MediaItem> newItems = newData.getItems();
            oldItems.addAll(newItems);
        }
        return oldData;
    }

    /**
     * Works in two passes. The first merges consecutive subType-95 memories that have the same
     * type and title. The second takes out the subType-96 memories, numbers the titles within each
     * title group, puts them back and sorts everything by albumKey, newest day first.
     */
    @Override
    protected List<MemoryData> postProcessMemories(List<MemoryData> memories) {
        // Merge consecutive memories of sub type 95 with the same title within one day.
        List<MemoryData> result = new ArrayList<MemoryData>();
        // cur is the pending run of 95 memories and curMillis is the start time of the run's first
        // member. curMillis does not move on a merge, so each later member is compared with the
        // first start. Example: starts at t, t+20h and t+30h with one title merge the first two,
        // and t+30h opens a new run because it is 30h from t.
        MemoryData cur = null;
        long curMillis = 0;
        for (MemoryData memoryData : memories) {
            // Ignore the null model.
            if (memoryData.getMemory() == null) {
                continue;
            }
            if (memoryData.getMemory().subType == 95) {
                long time = memoryData.getMemory().startTime;
                if (curMillis > 0) {
                    if (isWithinOneDay(curMillis, time) && isSameMemory(memoryData, cur)) {
                        // Merge two day memory into one memory.
                        cur = mergeMemory(cur, memoryData);
                    } else {
                        result.add(cur);
                        cur = memoryData;
                        curMillis = time;
                    }
                } else {
                    cur = memoryData;
                    curMillis = time;
                }
            } else {
                // A memory of any other subtype ends the pending run, which is added first so the
                // order is kept.
                if (cur != null) {
                    result.add(cur);
                    cur = null;
                    curMillis = 0;
                }
                result.add(memoryData);
            }
        }

        // Handle the left one item.
        if (cur != null) {
            result.add(cur);
        }

        // Collect the memories of sub type 96.
        List<MemoryData> subType96Memories = new ArrayList<MemoryData>();
        for (MemoryData model : result) {
            if (model != null && model.getMemory() != null
                    && model.getMemory().subType == 96) {
                subType96Memories.add(model);
            }
        }

        // With no subType-96 memories, the result keeps its run order and is returned without the
        // final sort.
        if (subType96Memories.size() == 0) {
            return result;
        }

        // Take them out to add them back with numbered titles.
        result.removeAll(subType96Memories);

        // Group the same title models.
        LinkedHashMap<String, List<MemoryData>> map = groupByLabel(subType96Memories);
        for (Map.Entry<String, List<MemoryData>> entry : map.entrySet()) {
            String label = entry.getKey();
            List<MemoryData> datas = entry.getValue();
            if (datas == null || datas.size() <= 0) {
                // Skip the invalid data of list.
                continue;
            }

            for (int i = 0; i < datas.size(); i++) {
                MemoryData memoryData = datas.get(i);
                // Number the titles of the same label.
                String subLabel = AlbumConstants.Label.pickSubLabel(label, i);
                memoryData.getMemory().title = subLabel;
                result.add(memoryData);
            }
        }

        // Sort the moments' list with albumKey in desc.
        Collections.sort(result, (lhs, rhs) -> compareByDate(lhs,  rhs));

        // return final result.
        return result;
    }

    /**
     * Orders by parsed albumKey, later day first. Null models, and an albumKey that dateFormat
     * cannot parse, compare equal; a parse error is only printed.
     */
    private int compareByDate(MemoryData lhs, MemoryData rhs) {
        if (lhs == null || rhs == null) {
            return 0;
        }

        try {
            Date date2 = dateFormat.parse(rhs.getMemory().albumKey);
            Date date1 = dateFormat.parse(lhs.getMemory().albumKey);
            if (date1 == null || date2 == null) {
                return 0;
            }

            long diff = date2.getTime() - date1.getTime();
            if (diff > 0) {
                return 1;
            } else  if (diff < 0) {
                return -1;
            }
            return 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Group moments' list by memory title.
     */
    private LinkedHashMap<String, List<MemoryData>> groupByLabel(List<MemoryData> datas) {
        // Groups memories by title in first-seen order, skipping null models; null or empty input
        // gives an empty map.
        LinkedHashMap<String, List<MemoryData>> map = new LinkedHashMap<String, List<MemoryData>>();
        if (datas == null || datas.size() == 0) {
            return map;
       }

        for (MemoryData data : datas) {
            if (data == null) {
                continue;
            }
            String label = data.getMemory().title;
            if (map.containsKey(label)) {
                List<MemoryData> memoryDatas = map.get(label);
                memoryDatas.add(data);
            } else {
                List<MemoryData> memoryDatas = new ArrayList<MemoryData>();
                memoryDatas.add(data);
                map.put(label, memoryDatas);
            }
        }
        return map;
    }

    /**
     * Returns the items unchanged, because the day, age and year checks happen in
     * splitIntoMemories.
     */
    @Override
    protected List<MediaItem> filterItemsByDate(AlbumFolder folder, List<MediaItem> items) {
        // Do nothing, DO NOT filter items by date.
        return items;
    }

    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        String value = folder.name;
        // folder.name is parsed as a day. On success, createTime is set and the tag becomes
        // getDayLabel's text; on failure, the tag stays the raw name and createTime is left as it
        // was.
        try {
            // Pack the create time to memory by `folder.name`, not folder's cover.
            Date date = dateFormat.parse(folder.name);
            memory.createTime = date.getTime();
            String tag = getDayLabel(date.getTime());
            if (tag != null) {
                value = tag;
            }
        } catch (ParseException e) {
            Debugger.logError(logTag, "packMemory exception:" + e);
        }

        memory.tag = value;
        AlbumFolder dayFolder = null;
        if (folder.name != null) {
            dayFolder = folderByDay.get(folder.name.toLowerCase());
        }

        // subType and title come from the day's stored folder, found by lower-cased name. Priority
        // 98 maps the name to a festival name, 97 uses a fixed string resource, and 95, 96 and 99
        // use the folder name. Any other priority, or no stored folder, leaves the title as it
        // was.
        String name = folder.name;
        if (dayFolder != null) {
            name = dayFolder.name;
            memory.subType = dayFolder.priority;
            if (dayFolder.priority == 98) {
                memory.title = AlbumConstants.Festival.getFestivalName(name);
            } else if (dayFolder.priority == 97) {
                memory.title = BaseApplication.getInstance().getResources().getString(R.string.moment_person_sy);
            } else if (dayFolder.priority == 96) {
                memory.title = name;
            } else if (dayFolder.priority == 95) {
                memory.title = name;
            } else if (dayFolder.priority == 99) {
                memory.title = name;
            }
        }
    }

    /**
     * Returns the label shown for the day of the given time.
     */
    public static String getDayLabel(long mills) {
        // Returns the today text only when TextUtil.getHourStartMillis gives the same value for
        // now and for the given time. Every other time, future ones included, gets
        // GalleryUtils.formatDate's text.
        long nowHourStart = TextUtil.getHourStartMillis(System.currentTimeMillis());
        long dayHourStart = TextUtil.getHourStartMillis(mills);
        long diff = nowHourStart - dayHourStart;
        if (Math.abs(diff) == 0) {
            return ContextUtil.getAppContext().getResources().getString(R.string.timeline_today_text);
        }
        return GalleryUtils.formatDate(ContextUtil.getAppContext(), mills);
    }

    /**
     * Timeline memories are typed -1, and the constructor registers today's entry with this same
     * type.
     */
    @Override
    public int getAlbumType() {
        return -1;
    }

    /**
     * Clear the cache.
     */
    public static void clearCaches() {
        // These collections are static, so clearing them resets state shared by every instance and
        // by TodayAlbumLoader's calls to addToAlbum.
        folderByDay.clear();
        dayKeys.clear();
        itemsByDay.clear();
    }
}
