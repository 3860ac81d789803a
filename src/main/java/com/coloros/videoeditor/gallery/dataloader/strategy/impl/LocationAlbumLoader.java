/*
 * Builds location story albums. getAlbumFolders reads every location folder in one query, and
 * filterFolders sorts them by item count and removes the one with the most items.
 * applyFolderToMemory uses the folder name directly as the story title.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy.impl;

import android.database.Cursor;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.dataloader.strategy.AlbumFolder;
import com.coloros.videoeditor.gallery.dataloader.strategy.IAlbumLoader;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 地点相册获取器
 */
public class LocationAlbumLoader extends IAlbumLoader {

    public LocationAlbumLoader() {
        logTag = "LocationAlbumLoader";
    }

    @Override
    protected List<AlbumFolder> getAlbumFolders() {
        final Cursor cursor = GalleryOpenProviderHelper.queryLocationFolders(ContextUtil.getContext(), null);
        if (cursor == null) {
            Debugger.logError(logTag, "getAlbumFolders cursor is null");
            // A null cursor yields null rather than an empty list.
            return null;
        }
        List<AlbumFolder> albumFolders = new ArrayList<>();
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

        // Folders read before a failure are still passed on; the cursor is closed in finally.
        return filterFolders(albumFolders);
    }

    /**
     * 按数量排序后移除最后一个相册，不足两个时返回null
     */
    private List<AlbumFolder> filterFolders(List<AlbumFolder> folders) {
        // No folders or a single folder gives null, so a lone location never becomes a story.
        if (null == folders || folders.size() <= 1) {
            if(null==folders){
                Debugger.logError(logTag, "filterFolders folders is null");
            }else {
                Debugger.logWarn(logTag, "filterFolders size= " + folders.size());
            }
            return null;
        }
        //按数量升序，移除数量最多的地点
        Collections.sort(folders, (o1, o2) -> LocationAlbumLoader.compare(o1, o2));
        // After the ascending sort the last entry has the highest count; counts 3, 10, 7 sort to
        // 3, 7, 10, and the folder with 10 is removed.
        AlbumFolder f = folders.get(folders.size() - 1);
        if (null != f) {
            Debugger.logDebug(logTag, "filterFolders 移除地点 " + f.name);
        }
        // The sorted input list itself is returned after the removal.
        List<AlbumFolder> result = folders;
        folders.remove(folders.size() - 1);
        return result;
    }

    /**
     * Ascending by count; a null folder compares as equal to anything.
     */
    private static int compare(AlbumFolder f1, AlbumFolder f2) {
        if (null == f1 || null == f2) {
            return 0;
        }
        return f1.count - f2.count;
    }

    @Override
    public int getAlbumType() {
        return 95;
    }

    @Override
    protected void applyFolderToMemory(StoryMemory memory, AlbumFolder folder) {
        // A null memory or folder leaves everything unchanged.
        if (null == memory || null == folder) {
            return;
        }
        memory.title = folder.name;
    }
}
