/*
 * Mutable holder for one album row read from a cursor, plus a priority given at construction, a
 * format tag, and the media ids collected while the folder's items are queried.
 */
package com.coloros.videoeditor.gallery.dataloader.strategy;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolder {

    /**
     * Column names match the ones that readFromCursor looks up.
     */
    public static final String[] PROJECTION = new String[]{"type", "name",
            "key", "cover_id", "count"};
    public int priority;
    public String type;
    public String name;
    public String key;
    public long coverId;
    public int count;
    /**
     * The loader compares this with "1" and "2": "2" drops images and "1" drops videos, and any
     * other value keeps both.
     */
    public String formatTag;

    public List<String> mediaIds;

    /**
     * Reads columns by name, so their order in the cursor does not matter; priority, formatTag and
     * mediaIds are left untouched.
     */
    public void readFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("name"));
        key = cursor.getString(cursor.getColumnIndex("key"));
        count = cursor.getInt(cursor.getColumnIndex("count"));
        coverId = cursor.getInt(cursor.getColumnIndex("cover_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
    }

    /**
     * Creates the list on first use, so mediaIds stays null until an id is added; ids are appended
     * without clearing, so duplicates are kept.
     */
    public void addMediaId(String mediaId) {
        if (mediaIds == null) {
            mediaIds = new ArrayList<>();
        }
        mediaIds.add(mediaId);
    }

    public AlbumFolder(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "AlbumFolder{" +
                "mPriority=" + priority +
                ", mType='" + type + '\'' +
                ", mName='" + name + '\'' +
                ", mCoverId=" + coverId +
                ", mCount=" + count +
                ", mFormatTag='" + formatTag + '\'' +
                '}';
    }
}
