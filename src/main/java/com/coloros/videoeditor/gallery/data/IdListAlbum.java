/*
 * Album restricted to an explicit list of media-store ids, set through setIdList and covering only
 * images and videos. The list becomes a where clause that both the paged item query and the cached
 * count query reuse, with items sorted newest-modified first. A ChangeNotifier on the image and
 * video tables makes getLastModified issue a new version and drop the cached count after any
 * change. Until setIdList runs, the where clause is null.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IdListAlbum extends MediaSet {
    public static final Path idListPath = Path.parse("/local/idlist");
    private static final Uri[] mediaUris = new Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    /**
     * Projection for the count query; the single result is read from column 0.
     */
    private static final String[] countProjection = new String[] {"count(*)"};
    protected Context context = null;
    protected ContentResolver contentResolver = null;
    protected ChangeNotifier changeNotifier = null;
    protected String whereClause = null;
    protected String sortOrder = null;
    protected Uri filesUri = null;
    private String[] projection = null;
    /**
     * -1 means not yet counted; setIdList and a detected change both reset it.
     */
    private int cachedCount = -1;

    public IdListAlbum(Path path, Context context) {
        super(path, generateId());
        this.context = context;
        // Passes itself as the callback, so the album is told when either table changes.
        this.changeNotifier = new ChangeNotifier(this, mediaUris);
        this.contentResolver = context.getContentResolver();
        this.filesUri = MediaStore.Files.getContentUri("external");
        this.projection = AbstractMixAlbum.getProjection();
        // _id breaks ties between equal modification times, which keeps the paging order stable.
        this.sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC, " + "_id DESC";
    }

    public void setIdList(ArrayList<String> idList) {
        whereClause = buildIdWhereClause(idList);
        // A new filter makes the old count stale, so it is cleared here.
        cachedCount = -1;
        Debugger.logDebug("IdListAlbum", "setIdList mWhereClause = " + whereClause);
    }

    @Override
    public long getLastModified() {
        Debugger.logDebug("IdListAlbum", "setIdList mWhereClause = " + whereClause);
        // consumeDirty clears the flag, so only the first call after a change gets a new version.
        boolean dirty = (changeNotifier != null && changeNotifier.consumeDirty());
        if (dirty) {
            version = generateId();
            cachedCount = -1;
        }
        return version;
    }

    /**
     * Builds "_id IN (...) AND media_type IN (image, video)" and cuts the trailing comma at the
     * end. For ["12", "x", "7"] the result is "_id IN (12,7) AND media_type IN (1,3)". If no id is
     * accepted, nothing is written between the parentheses.
     */
    private String buildIdWhereClause(ArrayList<String> idList) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Files.FileColumns._ID).append(" IN (");
        for (String id : idList) {
            // 只拼接纯数字的id，避免SQL注入
            if (id == null || !TextUtils.isDigitsOnly(id)) {
                continue;
            }
            where.append(id).append(",");
        }
        // Deletes from the last comma to the end; since nothing follows that comma, only the
        // trailing separator goes.
        int lastComma = where.lastIndexOf(",");
        if (lastComma != -1) {
            where.delete(lastComma, where.length());
        }

        where.append(")")
                .append(" AND ")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                .append(" IN (").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).append(",")
                .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).append(")");
        return where.toString();
    }

    /**
     * Returns an empty list when no files URI is set or the cursor is null. Labels are loaded
     * fresh on each call. Rows whose media type is neither image nor video, and rows for which no
     * item is built, are skipped. On an exception the items gathered so far are returned, and the
     * cursor is closed on every path.
     */
    public ArrayList<MediaItem> queryMediaItems(int startIndex, int count) {
        DataManager dataManager = DataManager.getInstance();
        ArrayList<MediaItem> itemList = new ArrayList<>();
        if (filesUri == null) {
            return itemList;
        }
        MediaLableManage mMediaLabelManage = new MediaLableManage();
        mMediaLabelManage.loadCategoryLabels();

        // The limit parameter carries "start,count"; startIndex 40 with count 20 gives "40,20".
        final Uri uri = filesUri.buildUpon()
                .appendQueryParameter("limit", startIndex + "," + count)
                .build();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, whereClause, null, sortOrder);
            if (cursor == null) {
                return itemList;
            }
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                final int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
                Path itemPath = null;
                switch (mediaType) {
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                        type = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                        itemPath = LocalImage.ITEM_PATH.getChild(id);
                        break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                        type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                        itemPath = LocalVideo.ITEM_PATH.getChild(id);
                        break;
                    default:
                        continue;
                }
                final MediaItem item = createMediaItem(itemPath, cursor, dataManager, type);
                if (null == item) {
                    continue;
                }
                //获取标签字段
                item.setTags(mMediaLabelManage.getLabels(id));
                itemList.add(item);
            }
        } catch (Exception e) {
            Debugger.logWarnWithThrowable("IdListAlbum", "getMediaItem query exception: ", e);
            return itemList;
        } finally {
            Utils.closeQuietly(cursor);
        }
        Debugger.logDebug("IdListAlbum", "getMediaItem itemList.size = " + itemList.size());
        return itemList;
    }

    /**
     * Same logic as the base-class helper but with this album's context: an object already bound
     * to path is rebound to the current row, otherwise a new LocalImage or LocalVideo is built.
     */
    private MediaItem createMediaItem(Path path, Cursor cursor, DataManager manager, LocalMediaItem.LocalMediaType type) {
        final LocalMediaItem existingItem = (LocalMediaItem) manager.peekMediaObject(path);
        MediaItem item = null;
        if (null == existingItem) {
            switch (type) {
                case TYPE_IMAGE:
                    item = new LocalImage(path, context, cursor, true);
                    break;
                case TYPE_VIDEO:
                    item = new LocalVideo(path, context, cursor, true);
                    break;
            }
        } else {
            existingItem.bindCursor(cursor);
            item = existingItem;
        }
        return item;
    }

    @Override
    public List getMediaItems(int start, int count) {
        return queryMediaItems(start, count);
    }

    @Override
    public String getFullName() {
        return null;
    }

    @Override
    public int getTotalMediaCount() {
        int result = 0;
        if (cachedCount == -1) {
            if (filesUri == null) {
                return result;
            }
            Cursor cursor = null;

            try {
                cursor = contentResolver.query(filesUri, countProjection, whereClause, null, null);
                if (cursor == null) {
                    return result;
                } else if (cursor.moveToFirst()) {
                    cachedCount = cursor.getInt(0);
                }
            } catch (Exception e) {
                Debugger.logWarnWithThrowable("IdListAlbum", "query Exception: ", e);
                return result;
            } finally {
                Utils.closeQuietly(cursor);
            }

        }
        return cachedCount < 0 ? result : cachedCount;
    }

}
