/*
 * Turns the older items that the festival and label loaders set aside into month-based stories for
 * this year's album. Those loaders call addFolderItems from filterItemsByDate, which fills a
 * static map shared by every instance. startLoadData splits each stored folder's list by month and
 * reports the result to the listener. The constructor clears the map, so creating a
 * ThisYearAlbumLoader after the other loaders have filtered discards what they stored. Story
 * titles are chosen from each stored folder's priority value.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import androidx.collection.ArrayMap;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 今年相册获取器
 */
public class ThisYearAlbumLoader extends IAlbumLoader {
    /**
     * Static, so it is shared by every instance and filled by other loaders; each folder key holds
     * the list of older items passed for it.
     */
    private static Map<AlbumFolder,List<MediaItem>> folderItems = new ArrayMap<>();

    public ThisYearAlbumLoader() {
        logTag = "ThisYearAlbumLoader";
        // Clears the shared map, including items other loaders have already added.
        clearFolderItems();
    }

    /**
     * Ignores a null folder and a null or empty list; a later call for an equal folder replaces
     * the earlier list.
     */
    static void addFolderItems(AlbumFolder folder,List<MediaItem> newList){
        if(null == newList || newList.isEmpty() || null==folder){
            return;
        }
        folderItems.put(folder,newList);
    }

    //通过相册设置StoryMemory 属性
    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        // 98, 97, 96 and 95 are the numbers the festival, person, label and location loaders
        // return from getAlbumType. 98 and 95 take a festival name, 97 the person string, 96 a
        // random sub-label and 99 a day label. Any other value leaves the title unset.
        if(folder.priority== 98){
            String title = AlbumConstants.Festival.getFestivalName(folder.name);
            memory.title = title;
        }else if(folder.priority==97){
            String title = BaseApplication.getInstance().getResources().getString(R.string.moment_person_sy);
            memory.title = title;
        }else if(folder.priority==96){
            String title = AlbumConstants.Label.pickRandomSubLabel(folder.name);
            memory.title = title;
        }else if(folder.priority== 95){
            String title = AlbumConstants.Festival.getFestivalName(folder.name);
            memory.title = title;
        }else if(folder.priority== 99){
            // Depends on startTime, which splitIntoMemories sets before it calls this method.
            memory.title = AlbumConstants.getDayLabel(memory.startTime);
        }
    }

    /**
     * Builds stories from the stored folder lists instead of from getAlbumFolders. When a listener
     * is set, it gets onLoadStarted first, then the post-processed list through onDataLoaded, then
     * onLoadFinished.
     */
    @Override
    public void startLoadData() {
        Debugger.logDebug(logTag, "startLoadDatas begin...");
        if(null != listener) {
            listener.onLoadStarted(getAlbumType());
        }

        List<MemoryData> datas = new ArrayList<>();

        for(Map.Entry<AlbumFolder,List<MediaItem>> entry : folderItems.entrySet()){
            // A null result from the split is skipped, so one folder yielding nothing does not
            // stop the others.
            List<MemoryData> tData = splitIntoMemories(entry.getKey(), entry.getValue());
            if (null != tData) {
                datas.addAll(tData);
            }
        }

        datas = postProcessMemories(datas);
        if(null != listener) {
            listener.onDataLoaded(getAlbumType(), datas);
            listener.onLoadFinished(getAlbumType());
        }
        Debugger.logDebug(logTag, "startLoadDatas end...");
    }

    /**
     * Starts a new group whenever the month or year changes from the previous item in list order,
     * and keeps groups of at least three. Two January items followed by three February items give
     * one February story.
     */
    @Override
    protected List<MemoryData> splitIntoMemories(AlbumFolder folder, List<MediaItem> itemList) {
        List<MemoryData> memories = new ArrayList<>();
        int currengMonth = -1, currentYear = -1;
        StoryMemory currentMemory = null;
        long time = 0;
        Calendar current = Calendar.getInstance();

        List<MediaItem> items = new ArrayList<>();

        for (MediaItem item : itemList) {
            time = item.getDuration();
            if (time <= 0) {
                // A non-positive duration falls back to dateTaken, then to dateAdded when
                // dateTaken is not positive; the chosen value is in seconds and is multiplied by
                // 1000.
                time = item.getDateTaken() > 0 ? item.getDateTaken() : item.getDateAdded();
                time *= 1000;
            }
            current.setTimeInMillis(time);

            int month = current.get(Calendar.MONTH);
            int year = current.get(Calendar.YEAR);
            if (currengMonth < 0 || currentYear<0 || month != currengMonth || year != currentYear) {
                //换新的月份,比如7月底的和8月初的分属不同的月份
                if (null != currentMemory) {
                    currentMemory.albumKey= folder.name;
                    // The title is set before the three-item check, so dropped groups are titled
                    // too.
                    applyFolderToMemory(currentMemory, folder);
                    if (items.size() < 3) {
                        //少于三个的丢弃，大于等于三个才成为故事
                        Debugger.logVerbose(logTag, "splitItems 丢弃.."+"itemList.size="+items.size()+";"+folder.name );
                    } else {
                        if (!items.isEmpty()) {
                            // The cover index is picked by AlbumConstants.pickRandomIndex within
                            // the closed group.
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
                // startTime starts at 0, so the first item sets it through the check below and
                // later items can only lower it; endTime only rises.
                currentMemory.startTime = Math.min(currentMemory.startTime, time);
                if (currentMemory.startTime <= 0) {
                    currentMemory.startTime = time;
                }
                currentMemory.endTime = Math.max(currentMemory.endTime, time);
            }
            items.add(item);
            if (null != currentMemory) {
                // Counts follow the item class: LocalVideo counts as a video, and every other item
                // counts as an image.
                if (item instanceof LocalVideo) {
                    currentMemory.videoCount++;
                } else {
                    currentMemory.imageCount++;
                }
            }
        }
        //大于等于三个，成为故事
        if (null != currentMemory && items.size() >= 3) {
            // The final group has no later month change to close it, so it is finished here with
            // the same three-item minimum.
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

    public static void clearFolderItems(){
        folderItems.clear();
    }

    /**
     * Returns null; this loader takes its folders from the shared map filled by the other loaders.
     */
    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        return null;
    }

    @Override
    public int getAlbumType() {
        return 90;
    }
}
