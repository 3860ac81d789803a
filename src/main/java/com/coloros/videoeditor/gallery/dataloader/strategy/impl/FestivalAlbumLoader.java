/*
 * Builds festival story albums for the festivals tied to the current month. The constructor picks
 * this month's festival date keys, and getAlbumFolders runs one folder query per key.
 * filterItemsByDate then splits each folder's items: recent videos go to the timeline album, and
 * old items from other months go to ThisYearAlbumLoader. Old items from the current month are
 * returned for story splitting.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import android.database.Cursor;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumConstants;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 节日相册获取器
 */
public class FestivalAlbumLoader extends IAlbumLoader {
    private List<String> queryKeys;
    public FestivalAlbumLoader() {
        logTag = "LabelAlbumLoader";
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        int month = calendar.get(Calendar.MONTH) + 1;

        Debugger.logDebug(logTag, "FestivalAlbumLoader 当前"+"month="+month);
        queryKeys = AlbumConstants.Festival.getFestivalDates(month);

    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        List<AlbumFolder> albumFolders = new ArrayList<>();
        for(String query: queryKeys){
            final Cursor cursor = GalleryOpenProviderHelper.queryFestivalFolders(ContextUtil.getContext(), query);
            // A null cursor for any key ends the whole call with null, and folders already read
            // for earlier keys are dropped.
            if (cursor == null) {
                Debugger.logError(logTag, "getAlbumFolders cursor is null，"+" query="+query);
                return null;
            }
            try {
                while (cursor.moveToNext()) {
                    AlbumFolder folder = new AlbumFolder(getAlbumType());
                    folder.readFromCursor(cursor);
                    albumFolders.add(folder);
                }
            } catch (Exception e) {
                Debugger.logError(logTag, "getAlbumFolders execption:" + e);
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        return albumFolders;
    }

    /**
     * 剔除三年以外和未来的照片和视频，超过三个月的按是否同月分开
     */
    @Override
    protected  List<MediaItem> filterItemsByDate(AlbumFolder folder,List<MediaItem> itemList) {
        List<MediaItem> soonList = new ArrayList<>();
        List<MediaItem> pastList = null;

        long nowTime = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        final int nowMonth = nowCal.get(Calendar.MONTH);
        final int nowYear = nowCal.get(Calendar.YEAR);
        for (MediaItem item : itemList) {
            // An item whose getDuration value is positive counts as a video and uses that value as
            // its time; any other item uses dateTaken, converted from seconds to milliseconds.
            boolean isVideo = true;
            long time = item.getDuration();
            if (time <= 0) {
                time = item.getDateTaken() * 1000L;
                isVideo = false;
            }

            nowCal.setTimeInMillis(time);
            // Both times are cut to the start of their hour, so an item from later in the current
            // hour gives 0 and is kept, while one in a later hour gives a negative value.
            long diff = TextUtil.getHourStartMillis(nowTime) - TextUtil.getHourStartMillis(time);
            //3年内的，过滤掉未拍下成功的
            if (Math.abs(nowCal.get(Calendar.YEAR) - nowYear) > 3 || diff < 0) {
                // Skipped: items whose calendar year differs from the current year by more than
                // three, and items in a later hour than now.
                continue;
            }
            //过去，已过去三个月的
            if (Math.abs(diff) > 7776000000L) {
                // Reached only when diff is above 7776000000 ms, which is 90 days; an item from a
                // year ago in the current month goes to soonList, and one from a year ago in
                // another month goes to pastList.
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
                // Recent items that are photos are neither added to the timeline nor returned.
                if(isVideo) {
                    TimelineAlbumLoader.addToAlbum(date, folder, item,getAlbumType());
                }
            }
        }
        // 过去的相册平铺在今年相册里
        ThisYearAlbumLoader.addFolderItems(folder,pastList);
        // pastList stays null when nothing qualified, which addFolderItems ignores; only old items
        // from the current month come back.
        return soonList;
    }

    //通过相册设置StoryMemory 属性
    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        memory.title = AlbumConstants.Festival.getFestivalName(folder.name);
    }


    @Override
    public int getAlbumType() {
        return 98;
    }
}
