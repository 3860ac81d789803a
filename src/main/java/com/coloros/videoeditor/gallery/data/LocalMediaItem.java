/*
 * Holds the MediaStore fields shared by local media items as public fields that subclasses fill
 * from cursor rows, with getters over them. readColumns and mergeColumns choose the path columns
 * by storage mode: VOLUME_NAME, RELATIVE_PATH and DISPLAY_NAME under scoped storage, and DATA
 * otherwise. bindCursor re-reads a row through the subclass's updateFromCursor and assigns a new
 * version only when that call reports a change.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.gallery.util.UpdateHelper;

/**
 * for local media item<br>
 */
public abstract class LocalMediaItem
        extends MediaItem {

    public String title;
    public String mimeType;
    public long dateTaken;
    public long dateAdded;
    public long dateModified;
    public int bucketId;
    public String bucketName;
    public long size;
    public int width;
    public int height;
    public int mediaId;
    public int mediaType;
    public String legacyPath;
    public String dataPath;
    public String volumeName;
    public String relativePath;
    public String displayName;

    public enum LocalMediaType {
        TYPE_UNKNOWN, TYPE_IMAGE, TYPE_VIDEO, TYPE_MUSIC
    }

    /**
     * Constructor.
     * 
     * @param path path
     * @param version version
     */
    public LocalMediaItem(Path path, long version) {
        super(path, version);
    }

    @Override
    public String getMediaTypeName() {
        return mimeType;
    }

    @Override
    public long getDateTaken() {
        return dateModified;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public long getDuration() {
        return dateTaken;
    }

    @Override
    public int getIndex() {
        return mediaId;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * get file path.<br>
     * 
     * @return file path.
     */
    @Override
    public String getFilePath() {
        // Under scoped storage the subclass's content URI is returned as text rather than a file
        // system path. Otherwise the DATA value kept in legacyPath is returned, which stays null
        // until readColumns runs.
        if (AppUtil.getInstance().getAppGlobal().isScopedStorage()) {
            return getContentUri().toString();
        } else {
            return legacyPath;
        }
    }

    @Override
    public String getSubtitle() {
        return dataPath;
    }

    /**
     * The id is bound as a selection argument to "_id=?" rather than written into the clause. The
     * caller owns the returned cursor, may receive null, and must close it.
     */
    public static Cursor queryById(ContentResolver cr, Uri baseUri, String[] projection, int id) {
        String[] selectionArgs = {String.valueOf(id)};
        return cr.query(baseUri, projection, BaseColumns._ID + "=?", selectionArgs, null);
    }

    /**
     * DATA is read in both modes, so the cursor must contain it, plus the three scoped columns
     * under scoped storage. dataPath backs getSubtitle.
     */
    protected void readColumns(Cursor cursor) {
        if (AppUtil.getInstance().getAppGlobal().isScopedStorage()) {
            volumeName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME));
            relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH));
            displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
        } else {
            legacyPath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
        }
        dataPath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
    }

    protected void mergeColumns(UpdateHelper uh, Cursor cursor) {
        if (AppUtil.getInstance().getAppGlobal().isScopedStorage()) {
            volumeName = uh.updateObject(volumeName, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME)));
            relativePath = uh.updateObject(relativePath, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
            displayName = uh.updateObject(displayName, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        } else {
            legacyPath = uh.updateObject(legacyPath, cursor.getString(cursor.getColumnIndex(MediaColumns.DATA)));
        }
    }

    protected abstract boolean updateFromCursor(Cursor cursor);

    public void bindCursor(Cursor cursor) {
        // A new version from generateId() marks the item as changed for anything comparing
        // versions. An unchanged row leaves the version as it was.
        if (updateFromCursor(cursor)) {
            version = generateId();
        }
    }
}
