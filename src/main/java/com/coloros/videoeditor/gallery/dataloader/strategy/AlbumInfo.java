/*
 * One row of an album's media list, read from a cursor by column name, with a check of whether its
 * path lies under the configured camera folder.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import android.database.Cursor;

public class AlbumInfo {
    public static final String[] PROJECTION = new String[]{"media_id", "path",
            "datetaken"};
    public String mediaId;
    public String path;
    public long dateTaken;

    public void readFromCursor(Cursor cursor) {
        mediaId = cursor.getString(cursor.getColumnIndex("media_id"));
        path = cursor.getString(cursor.getColumnIndex("path"));
        dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
    }

    public boolean isInCameraFolder() {
        // Plain substring match, so /storage/emulated/0/DCIM/Camera/a.jpg matches the default; a
        // null path gives false.
        return path != null && path.contains(AlbumConstants.storagePath);
    }

    @Override
    public String toString() {
        return "AlbumInfo{" +
                "mMediaId='" + mediaId + '\'' +
                ", mPath='" + path + '\'' +
                ", mDateTaken=" + dateTaken +
                '}';
    }
}
