/*
 * Loads today's folders from the gallery provider and splits each folder's items by age. Items up
 * to 90 days old go to TimelineAlbumLoader.addToAlbum under their own day with album type 99.
 * Older items from the current year go to ThisYearAlbumLoader.addFolderItems, and only older items
 * from other years stay for this loader's memories. addToAlbum writes to static caches that the
 * TimelineAlbumLoader constructor clears, so the timeline loader has to exist before this
 * filtering runs.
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
import com.coloros.videoeditor.gallery.util.GalleryUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodayAlbumLoader extends IAlbumLoader {
    /**
     * Formats today's query string, while the day keys passed to the timeline use the inherited
     * dateFormat instead.
     */
    final DateFormat dayQueryFormat = GalleryUtils.createDateFormat();

    public TodayAlbumLoader() {
        logTag = "TodayAlbumLoader";
    }

    @Override
    public int getAlbumType() {
        return 99;
    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        Date now = new Date();
        String nowDay = dayQueryFormat.format(now);
        Debugger.logDebug(logTag, "getAlbumFolders query=" + nowDay);
        Cursor cursor = GalleryOpenProviderHelper.queryFoldersByDay(ContextUtil.getAppContext(), nowDay);
        // A null cursor returns null rather than an empty list, so callers have to handle both
        // results.
        if (cursor == null) {
            Debugger.logError(logTag,  "getAlbumFolders cursor is null");
            return null;
        }

        List<AlbumFolder> folders = new ArrayList<AlbumFolder>();
        try {
            while (cursor.moveToNext()) {
                AlbumFolder folder = new AlbumFolder(getAlbumType());
                folder.readFromCursor(cursor);
                folders.add(folder);
            }
        } catch (Exception e) {
            Debugger.logError(logTag, "getAlbumFolders execption:" + e);
        } finally {
            Utils.closeQuietly(cursor);
        }

        return folders;
    }

    @Override
    protected List<MediaItem> filterItemsByDate(AlbumFolder folder, List<MediaItem> items) {
        // Divide the items by age: up to 90 days go to the timeline, older ones of this year
        // to the 'This year' folder, older ones of other years stay here.
        List<MediaItem> filteredItems = new ArrayList<MediaItem>();
        long curMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        List<MediaItem> thisYearItems = null;
        for (MediaItem item : items) {
            long duration = item.getDuration();
            // Items more than three calendar years from now, or whose hour start lies after now's,
            // are dropped entirely. Example: an item 100 days old from this year joins the
            // this-year list, one 100 days old from last year is returned, and one 10 days old
            // goes to the timeline.
            long mills = duration > 0 ? duration : item.getDateTaken() * 1000L;
            calendar.setTimeInMillis(mills);
            int year = calendar.get(Calendar.YEAR);
            long nowHourStart = TextUtil.getHourStartMillis(curMillis);
            long itemHourStart = TextUtil.getHourStartMillis(mills);
            long diff = nowHourStart - itemHourStart;
            // Will ignore items which has not available days.
            if (Math.abs(curYear - year) <= 3 && diff >= 0) {
                // Older than 90 days: keep other years here, collect this year's separately.
                if (Math.abs(diff) > 7776000000L) {
                    calendar.setTimeInMillis(mills);
                    if (curYear != calendar.get(Calendar.YEAR)) {
                        filteredItems.add(item);
                    } else {
                        if (thisYearItems == null) {
                            thisYearItems = new ArrayList<MediaItem>();
                        }
                        thisYearItems.add(item);
                    }
                } else {
                    // In 90 days, for timefolder update
                    TimelineAlbumLoader.addToAlbum(dateFormat.format(new Date(mills)), folder, item, getAlbumType());
                }
            }
        }
        // Special packing for 'This year' folder.
        ThisYearAlbumLoader.addFolderItems(folder, thisYearItems);
        // ThisYearAlbumLoader.addFolderItems is reached even when no item was collected, in which
        // case it gets a null list.
        return filteredItems;
    }

    /**
     * The title comes from memory.startTime; the folder is not used here.
     */
    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        // use the start time as the title of this memory.
        memory.title = AlbumConstants.getDayLabel(memory.startTime);
    }
}
