/*
 * Builds person story albums from the five person folders with the most items. getAlbumFolders
 * queries all person folders, sorts them by count in descending order and keeps the top five.
 * filterItemsByDate returns every item older than 90 days and within three calendar years. For
 * each recent item it looks up the folder's album infos, groups them by day, and sends the item to
 * the timeline album only when that day holds at least three infos. Every story gets the same
 * person title string.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import android.database.Cursor;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumInfo;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 人物相册获取器
 */
public class PersonAlbumLoader extends IAlbumLoader {

    public PersonAlbumLoader() {
        logTag = "PersonAlbumLoader";
    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        Debugger.logDebug(logTag, "PersonAlbumLoader,"+"getAlbumFolders");
        List<AlbumFolder> albumFolders = new ArrayList<>();
        final Cursor cursor = GalleryOpenProviderHelper.queryPersonFolders(ContextUtil.getContext(), null);
        if (cursor == null) {
            Debugger.logError(logTag, "getAlbumFolders cursor is null");
            // A null cursor yields null rather than an empty list.
            return null;
        }
        Debugger.logDebug(logTag, "getAlbumFolders albumFolders size:" + cursor.getCount());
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

        //排序，并取前5个
        albumFolders.sort((o1, o2) -> PersonAlbumLoader.compare(o1, o2));
        // Descending by count; with seven folders only the five largest are kept, and with five or
        // fewer the list is unchanged.
        if (albumFolders.size() >= 5) {
            // subList returns a view backed by the sorted list.
            albumFolders = albumFolders.subList(0, 5);
        }

        return albumFolders;
    }

    private static int compare(AlbumFolder f1, AlbumFolder f2) {
        return f2.count - f1.count;
    }

    @Override
    protected List<MediaItem> filterItemsByDate(AlbumFolder folder, List<MediaItem> itemList) {
        //人物相册，只取三年内的
        if (null == itemList) {
            // A null list is returned as it is.
            return itemList;
        }
        List<MediaItem> soonList = new ArrayList<>();

        long nowTime = System.currentTimeMillis();
        Calendar nowCal = Calendar.getInstance();
        final int nowYear = nowCal.get(Calendar.YEAR);
        for (int i = 0; i < itemList.size(); i++) {
            MediaItem item = itemList.get(i);

            boolean isVideo = true;
            // A positive getDuration value counts as a video's time; other items use dateTaken in
            // seconds times 1000.
            long time = item.getDuration();
            if (time <= 0) {
                time = item.getDateTaken() * 1000L;
                isVideo = false;
            }

            nowCal.setTimeInMillis(time);
            // Hour-aligned difference from now; items in a later hour, or whose calendar year is
            // more than three from the current one, are skipped.
            long diff = TextUtil.getHourStartMillis(nowTime) - TextUtil.getHourStartMillis(time);
            //3年内的，过滤掉未拍下成功的
            if (Math.abs(nowCal.get(Calendar.YEAR) - nowYear) > 3 || diff < 0) {
                continue;
            }
            //过去，已过去三个月的
            if (Math.abs(diff) > 7776000000L) {
                // Unlike the festival and label loaders, every item over 90 days old is kept,
                // whatever its month.
                soonList.add(item);
            }
            //地点相册只取视频
            else {
                // Items within 90 days are keyed by their formatted day for the lookup below.
                String date = dateFormat.format(new Date(time));
                if (isVideo || getAlbumType() != 95) {
                    // The folder's infos are queried again for each recent item.
                    List<AlbumInfo> infos = queryAlbumInfos(folder);
                    if (null != infos && infos.size() > 0) {
                        ArrayMap<String, List<AlbumInfo>> groupInfos = this.groupByDate(infos);
                        //判断当天有没有相应的照片
                        if (groupInfos.containsKey(date)) {
                            List<AlbumInfo> infoList = groupInfos.get(date);
                            // The item goes to the timeline only if the folder has at least three
                            // infos on the same day; two infos that day leave it out.
                            if (null != infoList && infoList.size() >= 3) {
                                //当天至少有三张同一个人的照片时归入当天
                                TimelineAlbumLoader.addToAlbum(date, folder, item, getAlbumType());
                            }
                        }
                    }

                }
            }
        }

        return soonList;
    }

    /**
     * Builds a map from each info's formatted dateTaken day to the infos on that day, keeping
     * their input order; an empty list gives an empty map.
     */
    public ArrayMap<String, List<AlbumInfo>> groupByDate(List<AlbumInfo> infos) {

        ArrayMap<String, List<AlbumInfo>> result = new ArrayMap<>();
        String day = "";
        for (AlbumInfo info : infos) {
            day = dateFormat.format(new Date(info.dateTaken));
            if (result.containsKey(day)) {
                result.get(day).add(info);
            } else {
                List<AlbumInfo> list = new ArrayList<>();
                list.add(info);
                result.put(day, list);
            }
        }

        return result;
    }

    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        // Every person story gets the same resource string, whatever the folder.
        String title = AppUtil.getInstance().getAppGlobal().getContext().getString(R.string.moment_person_sy);
        memory.title = title;
    }

    @Override
    public int getAlbumType() {
        return 97;
    }
}
