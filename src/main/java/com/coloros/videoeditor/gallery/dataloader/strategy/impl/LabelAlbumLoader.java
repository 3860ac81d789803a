/*
 * Builds story albums for a fixed set of content labels, each tagged with format "3".
 * getAlbumFolders queries folders per label. filterItemsByDate reports items to the optional
 * itemFilter and sends recent items to the timeline album. It hands old items from other months to
 * ThisYearAlbumLoader and returns old items from the current month. splitIntoMemories then cuts
 * the returned items into one story per calendar month, and applyFolderToMemory titles each story
 * with a sub-label picked from the folder name.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import android.database.Cursor;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 标签相册获取器
 */
public class LabelAlbumLoader extends IAlbumLoader {

    /**
     * Maps each queried label to the format tag written onto its folders; the insertion order of
     * entries is not what getAlbumFolders iterates by, since ArrayMap orders by hash.
     */
    private Map<String, String> labelTags = new ArrayMap<>();

    public LabelAlbumLoader() {
        logTag = "LabelAlbumLoader";

        // Every label gets "3", which getAlbumFolders copies to folder.formatTag for each folder
        // read under that label.
        labelTags.put(AlbumConstants.Label.personLabel, "3");
        labelTags.put(AlbumConstants.Label.foodLabel, "3");
        labelTags.put(AlbumConstants.Label.babyLabel, "3");
        labelTags.put(AlbumConstants.Label.sceneLabel, "3");
        labelTags.put(AlbumConstants.Label.dinnerLabel, "3");
        labelTags.put(AlbumConstants.Label.petLabel, "3");
    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        List<AlbumFolder> albumFolders = new ArrayList<>();
        for(Map.Entry<String, String> entry : labelTags.entrySet()) {
            String label = entry.getKey();
            String format = entry.getValue();
            final Cursor cursor = GalleryOpenProviderHelper.queryLabelFolders(ContextUtil.getContext(), label);
            // A null cursor only skips this label; folders from the other labels are still
            // returned.
            if (cursor == null) {
                Debugger.logError(logTag, "getAlbumFolders cursor is null");
            } else {
                try {
                    while (cursor.moveToNext()) {
                        AlbumFolder folder = new AlbumFolder(getAlbumType());
                        folder.readFromCursor(cursor);
                        folder.formatTag = format;
                        albumFolders.add(folder);
                    }

                } catch (Exception e) {
                    Debugger.logError(logTag, "getAlbumFolders execption:" + e);
                } finally {
                    Utils.closeQuietly(cursor);
                }
            }
        }


        return albumFolders;
    }

    /**
     * 剔除三年以外和未来的照片和视频，超过三个月的按是否同月分开
     *
     * @return 与当前同月的过去照片和视频
     */
    @Override
    protected List<MediaItem> filterItemsByDate(AlbumFolder folder,List<MediaItem> itemList) {
        List<MediaItem> soonList = new ArrayList<>();
        List<MediaItem> pastList = null;

        long nowTime = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        final int nowMonth = nowCal.get(Calendar.MONTH);
        final int nowYear = nowCal.get(Calendar.YEAR);
        for (int i = 0; i < itemList.size(); i++) {
            MediaItem item = itemList.get(i);

            // Positive getDuration values are used as the time; any other item falls back to
            // dateTaken in seconds times 1000.
            long time = item.getDuration();
            if (time <= 0) {
                time = item.getDateTaken() * 1000L;
            }

            nowCal.setTimeInMillis(time);
            // The filter, when set and accepting the folder, sees every item before the date
            // checks, so items dropped below are reported too.
            if(null !=itemFilter&& itemFilter.filterFolder(folder))
            itemFilter.onItemScanned(item);
            // Hour-aligned difference from now; negative means the item lies in a later hour and
            // is skipped.
            long diff = TextUtil.getHourStartMillis(nowTime) - TextUtil.getHourStartMillis(time);
            //3年内的，过滤掉未拍下成功的
            if (Math.abs(nowCal.get(Calendar.YEAR) - nowYear) > 3 || diff < 0) {
                // Drops items whose calendar year is more than three away from the current year,
                // or whose time lies in a later hour than now.
                continue;
            }
            //过去，已过去三个月的
            if (Math.abs(diff) > 7776000000L) {
                // Over 90 days old: an item from the current month of an earlier year is kept for
                // stories, and any other month goes to pastList.
                nowCal.setTimeInMillis(time);
                if (nowMonth == nowCal.get(Calendar.MONTH)) {
                    soonList.add(item);
                } else {
                    if (pastList == null) {
                        pastList = new ArrayList<>();
                    }
                    pastList.add(item);
                }
            } else {
                String date = dateFormat.format(new Date(time));
                // Within 90 days, both photos and videos are added to the timeline album under
                // their formatted date.
                TimelineAlbumLoader.addToAlbum(date, folder, item,getAlbumType());
            }
        }
        // 过去的相册平铺在今年相册里
        ThisYearAlbumLoader.addFolderItems(folder, pastList);

        // Only past items from the current calendar month are returned; ThisYearAlbumLoader
        // receives the rest when pastList is not empty.
        return soonList;
    }


    //通过相册设置StoryMemory 属性
    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        // The title comes from AlbumConstants, picked by the folder name.
        String title = AlbumConstants.Label.pickRandomSubLabel(folder.name);
        memory.title = title;
    }

    @Override
    protected List<MemoryData> splitIntoMemories(AlbumFolder folder, List<MediaItem> itemList) {
        // Groups items by month in list order, so a month whose items are not adjacent in the list
        // yields several groups.
        List<MemoryData> memories = new ArrayList<>();
        int currengMonth = -1, currentYear = -1;
        StoryMemory currentMemory = null;
        long time = 0;
        Calendar current = Calendar.getInstance();

        List<MediaItem> items = new ArrayList<>();

        for (MediaItem item : itemList) {
            time = item.getDuration();
            if (time <= 0) {
                // Items without a positive duration use dateTaken, or dateAdded when dateTaken is
                // not positive, in seconds: dateTaken 0 and dateAdded 1600000000 give
                // 1600000000000 ms.
                time = item.getDateTaken() > 0 ? item.getDateTaken() : item.getDateAdded();
                time *= 1000;
            }
            current.setTimeInMillis(time);

            int month = current.get(Calendar.MONTH);
            int year = current.get(Calendar.YEAR);
            // The first item, or any change of month or year, closes the previous group and starts
            // a new StoryMemory.
            if (currengMonth < 0 || currentYear<0 || month != currengMonth || year != currentYear) {
                //换新的月份,比如7月底的和8月初的分属不同的月份
                if (null != currentMemory) {
                    currentMemory.albumKey= folder.name;
                    // The title is applied before the size check, so groups that are then dropped
                    // are titled as well.
                    applyFolderToMemory(currentMemory, folder);
                    // Groups of fewer than three items are discarded; for example March, March,
                    // April, April, April give a single April story.
                    if (items.size() < 3) {
                        //少于三个的丢弃，大于等于三个才成为故事
                        Debugger.logVerbose(logTag, "splitItems 丢弃.."+"itemList.size="+items.size()+";"+folder.name );
                    } else {
                        if (!items.isEmpty()) {
                            // The cover comes from an index picked by
                            // AlbumConstants.pickRandomIndex within the group's items.
                            currentMemory.setCover(items.get(AlbumConstants.pickRandomIndex()));
                        }
                        MemoryData memoryData = new MemoryData(currentMemory);
                        memoryData.setItems(items);
                        memories.add(memoryData);
                    }
                }
                currentMemory = new StoryMemory();
                currentMemory.type = getAlbumType();
                items = new ArrayList<>();
            }
            currengMonth = month;
            currentYear = year;
            //记录故事开始时间
            if (null != currentMemory) {
                // startTime starts at 0, so min keeps 0 on the first item and the next line
                // replaces it; later items only lower it. Times 5000 then 3000 give startTime 3000
                // and endTime 5000.
                currentMemory.startTime = Math.min(currentMemory.startTime, time);
                if (currentMemory.startTime <= 0) {
                    currentMemory.startTime = time;
                }
                currentMemory.endTime = Math.max(currentMemory.endTime, time);
            }
            items.add(item);
            if (null != currentMemory) {
                // LocalVideo instances count as videos, and every other item counts as an image.
                if (item instanceof LocalVideo) {
                    currentMemory.videoCount++;
                } else {
                    currentMemory.imageCount++;
                }
            }
        }
        //大于等于三个，成为故事
        if (null != currentMemory && items.size() >= 3) {
            // The last group is never closed by a month change, so it is finished here under the
            // same three-item minimum.
            currentMemory.albumKey= folder.name;
            applyFolderToMemory(currentMemory, folder);
            if (!items.isEmpty()) {
                currentMemory.setCover(items.get(AlbumConstants.pickRandomIndex()));
            }

            MemoryData memoryData = new MemoryData(currentMemory);
            memoryData.setItems(items);
            memories.add(memoryData);
        }
        return memories;
    }

    @Override
    public int getAlbumType() {
        return 96;
    }
}
