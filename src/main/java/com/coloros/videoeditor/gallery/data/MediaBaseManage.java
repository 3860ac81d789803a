/*
 * Turns rows from the gallery open provider into media items, giving each row a child path under
 * the image or video item path by its media id. Each row goes through createMediaItem, which
 * reuses an object DataManager already holds for that path or builds a new one from the row.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.util.GalleryOpenProviderHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaBaseManage {

    private static final String TAG = "MediaBaseManage";

    protected final Path imagePath = LocalImage.ITEM_PATH;
    protected final Path videoPath = LocalVideo.ITEM_PATH;

    public List<MediaItem> loadMediaList(String indexSelection, String[] selectionArgs, String sortOrder) {
        ArrayList<MediaItem> items = new ArrayList<>();
        Cursor imgcursor = GalleryOpenProviderHelper.query(AppUtil.getInstance().getAppGlobal().getContext(),indexSelection, selectionArgs, sortOrder);
        // A null cursor returns null, while an empty cursor returns an empty list, so callers must
        // handle both.
        if (imgcursor == null) {
            Debugger.logError(TAG, "loadMediaListData imgcursor cursor is null");
            return null;
        }
        LocalMediaItem.LocalMediaType mediaType = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
        try {
            // mediaType is set on every row before use or the row is skipped, so its initial
            // TYPE_UNKNOWN never reaches createMediaItem.
            while (imgcursor.moveToNext()) {
                int mediaId = imgcursor.getInt(imgcursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                int mediaTypeTmp = imgcursor.getInt(imgcursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                Path childPath = null;
                if (mediaTypeTmp == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    mediaType = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    childPath = imagePath.getChild(mediaId);
                } else if (mediaTypeTmp == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    mediaType = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    childPath = videoPath.getChild(mediaId);
                }else {
                    continue;
                }
                MediaItem item = createMediaItem(childPath, imgcursor,  DataManager.getInstance(),
                        AppUtil.getInstance().getAppGlobal().getContext(), mediaType);
                items.add(item);
            }
        } catch (Exception e) {
            Debugger.logWarn(TAG, e.getMessage());
        } finally {
            Utils.closeQuietly(imgcursor);
        }
        return items;
    }
    /**
     * A cached object is rebound to the current row; a new one uses the mixed-query constructor,
     * which reads MEDIA_TYPE. Any type other than image or video yields null, and the cast
     * requires any cached object at that path to be a LocalMediaItem.
     */
    protected MediaItem createMediaItem(Path path, Cursor cursor,
                                        DataManager dataManager, Context context, LocalMediaItem.LocalMediaType mediaType) {
        LocalMediaItem item = (LocalMediaItem) dataManager.peekMediaObject(path);
        if (item == null) {
            switch (mediaType) {
                case TYPE_IMAGE:
                    LocalImage localImage = new LocalImage(path, context, cursor, true);
                    item = localImage;
                    break;
                case TYPE_VIDEO:
                    LocalVideo localVideo = new LocalVideo(path, context, cursor, true);
                    item = localVideo;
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
