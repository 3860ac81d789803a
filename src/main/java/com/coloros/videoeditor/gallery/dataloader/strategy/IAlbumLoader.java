/*
 * Base loader that turns gallery albums into story memories. Subclasses supply the album type, the
 * candidate folders and the per-folder memory details. startLoadData drops folders with fewer than
 * three items, queries each folder's camera-folder media ids, loads the matching images and videos
 * in batches of 200, and sends items from the last 90 days to TimelineAlbumLoader. It then groups
 * the older items into memories wherever neighbouring items are more than a day apart, and passes
 * the result through postProcessMemories to the OnLoadListener. Each AlbumFolder carries state
 * between these steps: queryAlbumInfos fills its mediaIds, which loadDetailItems then reads.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalImage;
import com.coloros.videoeditor.gallery.data.LocalMediaItem;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.dataloader.strategy.impl.TimelineAlbumLoader;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class IAlbumLoader implements IAlbumItemFilter<MediaItem> {

    /**
     * Log tag; subclasses can replace it to tell their output apart.
     */
    protected String logTag = "IAlbumLoader";


    /**
     * Parent paths under which image and video items are addressed by their row id.
     */
    private final Path imageRoot = LocalImage.ITEM_PATH;
    private final Path videoRoot = LocalVideo.ITEM_PATH;

    /**
     * Largest number of media ids sent in one detail query.
     */
    private static final int CUST_BITMAP_DESIRELY_COUNT=200;

    /**
     * 时间范围
     */
    private static final long TIME_RANGE = 1000 * 60 * 60 * 24 * 90L;

    public abstract int getAlbumType();

    protected abstract List<AlbumFolder> getAlbumFolders();

    protected abstract void applyFolderToMemory(StoryMemory memory, AlbumFolder albumFolder);

    /**
     * startLoadData calls onLoadStarted first and onLoadFinished on each return path; onDataLoaded
     * comes just before the finish, and only when at least one folder yielded camera-folder media.
     */
    public interface OnLoadListener {
        
        void onLoadStarted(int type);

        void onDataLoaded(int type, List<MemoryData> albums);

        void onLoadFinished(int type);
    }

    protected OnLoadListener listener;

    protected IAlbumItemFilter<MediaItem> itemFilter;

    /**
     * Turns an item time into the date key that groups recent items in the timeline album.
     */
    protected final DateFormat dateFormat = GalleryUtils.getDateFormat();

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setItemFilter(IAlbumItemFilter<MediaItem> filter) {
        itemFilter = filter;
    }

    /**
     * Returns only items older than 90 days; recent items are handed to TimelineAlbumLoader as a
     * side effect and left out. A null source returns null.
     */
    protected List<MediaItem> filterItemsByDate(AlbumFolder folder, List<MediaItem> source) {
        if (source == null) {
            return source;
        }

        List<MediaItem> result = new ArrayList<>();
        long millis = System.currentTimeMillis();
        long timeInMillis;
        Calendar calendar = Calendar.getInstance();
        // Current year, which the year check below compares with each item's year.
        int today = calendar.get(Calendar.YEAR);

        for (MediaItem item : source) {
            int timeSource = 0;
            // A positive getDuration() value is used as the item time in milliseconds. Otherwise
            // dateTaken in seconds is multiplied by 1000, so 1,600,000,000 s becomes
            // 1,600,000,000,000 ms. timeSource records which source was used.
            timeInMillis = item.getDuration();
            if (timeInMillis <= 0) {
                timeInMillis = item.getDateTaken() * 1000L;
            } else {
                timeSource = 1;
            }

            calendar.setTimeInMillis(timeInMillis);

            // Start of the current hour minus start of the item's hour; a negative value means the
            // item lies in a later hour, that is, in the future.
            long delta = TextUtil.getHourStartMillis(millis) - TextUtil.getHourStartMillis(timeInMillis);
            // Skips items more than three calendar years from now and items dated in the future.
            if (Math.abs(calendar.get(Calendar.YEAR) - today) > 3 || delta < 0) {
                continue;
            }

            // delta is non-negative here, so this keeps items more than 90 days old. An item 100
            // days old has a delta near 8,640,000,000 ms and is kept, while one 10 days old goes
            // to the timeline instead.
            if (Math.abs(delta) > TIME_RANGE) {
                result.add(item);
            } else {


                String dateKey = dateFormat.format(new Date(timeInMillis));

                // 类型95时跳过回退到拍摄时间的条目
                int albumType = getAlbumType();
                if (timeSource == 0 && albumType == 95) {
                    continue;

                }

                // Recent items are grouped by formatted date under this loader's album type and
                // are not added to the result.
                TimelineAlbumLoader.addToAlbum(dateKey, folder, item, getAlbumType());

            }
        }

        return result;
    }

    @Override
    public boolean filterFolder(AlbumFolder albumFolder) {
        return false;
    }

    @Override
    public void onItemScanned(MediaItem item) {
        //do nothing
    }

    /**
     * Runs the whole load on the calling thread. The list returned by getAlbumFolders must be
     * modifiable, because folders with fewer than three items are removed from it.
     */
    public void startLoadData() {
        Debugger.logDebug(logTag, "startLoadDatas begin...");

        if (listener != null) {
            listener.onLoadStarted(getAlbumType());
        }
        List<AlbumFolder> albumFolders = getAlbumFolders();
        // No folders: report the finish without any data callback.
        if (albumFolders == null || albumFolders.isEmpty()) {
            if (listener != null) {
                listener.onLoadFinished(getAlbumType());
            }
            return;
        }

        int size  = albumFolders.size();

        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        for (int i = size - 1; i >= 0; i--) {
            Debugger.logDebug(logTag,"startLoadDatas albumFolder:"+albumFolders.get(i).toString()+";"+albumFolders.get(i).count);
            if (albumFolders.get(i).count < 3) {
                albumFolders.remove(i);
            }
        }

        // AlbumFolder does not override equals or hashCode, so folders are keyed by identity.
        Map<AlbumFolder, List<AlbumInfo>> dataMap = new ArrayMap<>();
        for (int index = 0, selected = albumFolders.size(); index < selected; index++) {
            AlbumFolder albumFolder = albumFolders.get(index);
            Debugger.logDebug(logTag, " getAlbumFolders --> folder = " + albumFolder);
            if (albumFolder == null || albumFolder.key == null) {
                continue;
            }

            // Besides returning the rows, this appends each camera-folder id to
            // albumFolder.mediaIds; loadDetailItems reads that list below, so this call must come
            // first.
            List<AlbumInfo> infos = queryAlbumInfos(albumFolder);
            if (infos == null || infos.isEmpty()) {
                continue;
            }

            dataMap.put(albumFolder, infos);
        }

        // No folder produced camera-folder media: finish without a data callback.
        if (dataMap.isEmpty()) {
            if (listener != null) {
                listener.onLoadFinished(getAlbumType());
            }

            return;
        }

        List<MemoryData> list = new ArrayList<>();
        // Iterates folders in list order, so memories are added folder by folder in that order.
        for (int index = 0, selected = albumFolders.size(); index < selected; index++) {
            //遍历相册
            AlbumFolder albumFolder = albumFolders.get(index);
            List<AlbumInfo> relations = dataMap.get(albumFolder);
            if (relations == null || relations.isEmpty()) {
                continue;
            }

            List<MediaItem> details = loadDetailItems(albumFolder, relations);
            if (details != null) {
                // Keeps only items older than 90 days; newer ones go to the timeline album during
                // this call.
                details = filterItemsByDate(albumFolder, details);
            }

            if (details != null) {
                    List<MemoryData> data = splitIntoMemories(albumFolder, details);
                if (data == null || data.isEmpty()) {
                    continue;
                }
                list.addAll(data);
            }
        }


        // Hook for subclasses; the default returns the list unchanged.
        list = postProcessMemories(list);


        if (listener != null) {
            // May deliver an empty list when no folder produced a group of at least three items.
            listener.onDataLoaded(getAlbumType(), list);
            listener.onLoadFinished(getAlbumType());
        }

        Debugger.logDebug(logTag, "startLoadDatas end...");
    }

    protected List<MemoryData> postProcessMemories(List<MemoryData> list) {
        return list;
    }

    /**
     * 查询相册中位于相机目录下的媒体信息
     * @param albumFolder    相册
     * @return 如果返回null，查询失败
     */
    protected List<AlbumInfo> queryAlbumInfos(AlbumFolder albumFolder) {
        Debugger.logDebug(logTag, "getAlbumInfosInFolder begin..." + albumFolder.name);
        // Rows come with the newest id first, and only rows whose path contains the camera folder
        // are kept.
        Cursor cursor = GalleryOpenProviderHelper.queryByKey(AppUtil.getInstance().getAppGlobal().getAppContext(), albumFolder.key, "_id DESC");

        if (cursor == null) {
            Debugger.logError(logTag, "getAlbumInfosInFolder cursor is null");
            return null;
        }

        Debugger.logDebug(logTag, "getAlbumInfosInFolder, size:" + cursor.getCount());

        AlbumInfo albumInfo;
        List<AlbumInfo> infos = new ArrayList<>();

        try {
            // An exception part way through is logged, and the rows read so far are still
            // returned; the cursor is closed either way.
            while (cursor.moveToNext()) {
                albumInfo = new AlbumInfo();
                albumInfo.readFromCursor(cursor);

                if (albumInfo.isInCameraFolder()) {
                    infos.add(albumInfo);
                    albumFolder.addMediaId(albumInfo.mediaId);
                }
            }
        } catch (Exception ex) {
            Debugger.logError(logTag, "getAlbumInfosInFolder exception:" + ex);
        } finally {
            Utils.closeQuietly(cursor);
        }

        Debugger.logDebug(logTag, "getAlbumInfosInFolder end..." + albumFolder.name);

        return infos;
    }

    /**
     * 获取相册中媒体对应的item，按批次查询
     *
     * @param albumFolder         相册
     * @param relations 相册中的媒体信息
     * @return 如果返回null，获取item列表失败
     */
    private List<MediaItem> loadDetailItems(AlbumFolder albumFolder, List<AlbumInfo> relations) {
        Debugger.logDebug(logTag, "getDetailItems begin..." + albumFolder.name);

        List<String> mediaIds = albumFolder.mediaIds;
        // Null when queryAlbumInfos found no camera-folder item for this folder; startLoadData
        // then skips the folder.
        if (mediaIds == null) {
            return null;
        }

        int size = mediaIds.size();
        List<MediaItem> result;

        if (size > CUST_BITMAP_DESIRELY_COUNT) {
            result = new ArrayList<>();
            // Ceiling division: 450 ids give 450 / 200 = 2 with remainder 50, so three batches
            // cover ids 0-199, 200-399 and 400-449.
            int delta = size / CUST_BITMAP_DESIRELY_COUNT;
            if (size % CUST_BITMAP_DESIRELY_COUNT > 0) {
                delta++;
            }

            List<MediaItem> batch;
            for (int index = 0; index < delta; index++) {
                int startIndex = index * CUST_BITMAP_DESIRELY_COUNT;
                batch = queryMediaItems(mediaIds.subList(startIndex, Math.min(size, startIndex + CUST_BITMAP_DESIRELY_COUNT)), albumFolder);
                // A batch whose query returns null is skipped, so its items are missing. Each
                // batch is sorted on its own, so the combined list is ordered only within batches.
                if (batch != null) {
                    result.addAll(batch);
                }
            }
        } else {
            // Up to 200 ids use a single query, and a null result from it is passed on as is.
            result = queryMediaItems(mediaIds, albumFolder);
        }

        return result;
    }

    private List<MediaItem> queryMediaItems(List<String> mediaIds, AlbumFolder albumFolder) {
        // Rows are ordered by date taken, newest first, then by descending id.
        Cursor imgCursor = GalleryOpenProviderHelper.queryByMediaIds(AppUtil.getInstance().getAppGlobal().getAppContext(), mediaIds, "datetaken DESC, _id DESC");
        if (imgCursor == null) {
            Debugger.logError(logTag, "getDetailItems imgcursor is null");
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        MediaItem item;
        LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
        Path path;
        int mediaType;
        Debugger.logDebug(logTag, "getDetailItems,imgcursor count:" + imgCursor.getCount());
        try {
            while (imgCursor.moveToNext()) {
                int id = imgCursor.getInt(imgCursor.getColumnIndex("_id"));
                mediaType = imgCursor.getInt(imgCursor.getColumnIndex("media_type"));
                // In the MediaStore convention, type 1 is an image and type 3 is a video; rows of
                // any other type are skipped.
                if (mediaType == 1) {
                    if ("2".equals(albumFolder.formatTag)) {
                        continue;
                    }
                    type = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    path = imageRoot.getChild(id);
                } else if (mediaType == 3) {
                    if ("1".equals(albumFolder.formatTag)) {
                        continue;
                    }
                    type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    path = videoRoot.getChild(id);
                } else {
                    continue;
                }
                item = createMediaItem(path, imgCursor, DataManager.getInstance(), AppUtil.getInstance().getAppGlobal().getAppContext(), type);

                items.add(item);
            }
        } catch (Exception ex) {
            Debugger.logError(logTag, "getDetailItems exception:" + ex);
        } finally {
            Utils.closeQuietly(imgCursor);
        }

        Debugger.logDebug(logTag, "getDetailItems end..." + albumFolder.name + ",size:" + items.size());

        return items;
    }

    /**
     * Walks items in list order and starts a new group whenever the hour-rounded gap to the
     * previous item exceeds one day. Groups of fewer than three items are dropped, and each kept
     * group becomes one MemoryData with a cover picked from its first three items. For example,
     * items at hours 100, 98 and 76 form one group; a following item at hour 20 starts a new
     * group, which is dropped at the end because it holds one item.
     */
    protected List<MemoryData> splitIntoMemories(AlbumFolder albumFolder, List<MediaItem> items) {
        List<MemoryData> memories = new ArrayList<>();

        StoryMemory storyMemory = null;
        List<MediaItem> itemList = new ArrayList<>();
        long lastDateInMillis = 0;
        long dateInMillis;

        for (MediaItem item : items) {
            // Item time in milliseconds: a positive duration value is used directly. Otherwise
            // dateTaken is used, or dateAdded when dateTaken is not positive, taken as seconds and
            // multiplied by 1000.
            dateInMillis = item.getDuration();
            if (dateInMillis <= 0) {
                dateInMillis = item.getDateTaken() > 0 ? item.getDateTaken() : item.getDateAdded();
                dateInMillis *= 1000;
            }

            long delta = TextUtil.getHourStartMillis(dateInMillis) - TextUtil.getHourStartMillis(lastDateInMillis);
            // The first item opens a group, and so does any item following one whose time is not
            // positive. A gap of exactly 24 hours stays in the current group.
            if (lastDateInMillis <= 0 || Math.abs(delta) > DateUtils.DAY_IN_MILLIS) {
                if (storyMemory != null) {
                    storyMemory.albumKey = albumFolder.name;
                    // Runs for every closed group, including groups then discarded for having
                    // fewer than three items.
                    applyFolderToMemory(storyMemory, albumFolder);

                    if (itemList.size() < 3) {
                        Debugger.logVerbose(logTag, "splitItems 丢弃.."+"itemList.size="+itemList.size()+";"+albumFolder.name);
                    } else {
                        if (!itemList.isEmpty()) {
                            storyMemory.setCover(itemList.get(AlbumConstants.pickRandomIndex()));
                        }

                        MemoryData data = new MemoryData(storyMemory);
                        data.setItems(itemList);
                        memories.add(data);
                    }
                }

                storyMemory = new StoryMemory();
                storyMemory.type = getAlbumType();
                // A new list is made rather than clearing the old one, because MemoryData.setItems
                // keeps the reference it was given.
                itemList = new ArrayList<>();
            }

            if (storyMemory != null) {
                storyMemory.startTime = Math.min(storyMemory.startTime, dateInMillis);
                // Lets a non-positive starting value be replaced by the first item's time, since
                // min would otherwise keep that value.
                if (storyMemory.startTime <= 0) {
                    storyMemory.startTime = dateInMillis;
                }
                storyMemory.endTime = Math.max(storyMemory.endTime, dateInMillis);
            }

            itemList.add(item);

            if (storyMemory != null) {
                // Counts LocalVideo instances as videos and every other item as an image.
                if (item instanceof LocalVideo) {
                    storyMemory.videoCount++;
                } else {
                    storyMemory.imageCount++;
                }
            }
            lastDateInMillis = dateInMillis;
        }

        // Closes the last group, which the loop itself never emits.
        if (storyMemory != null && itemList.size() >= 3) {
            storyMemory.albumKey = albumFolder.name;
            applyFolderToMemory(storyMemory, albumFolder);

            if (!itemList.isEmpty()) {
                storyMemory.setCover(itemList.get(AlbumConstants.pickRandomIndex()));
            }

            MemoryData data = new MemoryData(storyMemory);
            data.setItems(itemList);
            memories.add(data);
        }

        return memories;
    }

    /**
     * 根据path查找内存中缓存，如果没有，新创建一个item
     * 即使有缓存，也需要重新绑定下cursor
     * @param itemPath item路径
     * @param cursor cursor
     * @param dataManager dataManager
     * @param context context
     * @param mediaType 媒体类型  LocalMediaType
     * @return MediaItem
     */
    protected MediaItem createMediaItem(Path itemPath, Cursor cursor, DataManager dataManager, Context context, LocalMediaItem.LocalMediaType mediaType) {

        // A cached object must be a LocalMediaItem or the cast throws; with no cached item and a
        // type other than image or video, null is returned.
        LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(itemPath);
        if (item == null) {
            switch (mediaType) {
                case TYPE_IMAGE:
                    item = new LocalImage(itemPath, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    item = new LocalVideo(itemPath, context, cursor, true);
                    break;
                default:
                    break;
            }
        } else {
            item.bindCursor(cursor);
        }

        return item;
    }

}
