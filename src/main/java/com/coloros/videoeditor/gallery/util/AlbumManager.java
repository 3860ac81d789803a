/*
 * Builds a MaterialInfo from two queries made in order. The MediaStore row of the path supplies
 * the media id, date taken and media type. That id then selects the file's location folder from
 * the gallery provider. Only a missing or unreadable media row gives null. A missing location
 * leaves the label null.
 */
package com.coloros.videoeditor.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.model.MaterialInfo;

/**
 * Looks up what the gallery knows of a material file: its date taken (MaterialInfo size), its
 * location (MaterialInfo label) and its media type.
 */
public class AlbumManager {

    private static final String TAG = "AlbumManager";
    private static volatile AlbumManager instance;

    private AlbumManager() {
    }

    /**
     * Uses double-checked locking. The volatile field makes the instance created inside the lock
     * visible to other threads.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /** Returns null when the file is not in the media store. */
    public MaterialInfo getMaterialInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Context context = ContextUtil.getAppContext();
        Cursor cursor = GalleryOpenProviderHelper.queryMediaByPath(context, path);
        if (cursor == null) {
            Debugger.logError(TAG, "getMaterialInfo cursor is null");
            return null;
        }
        String mediaId;
        long dateTaken;
        int mediaType;
        try {
            // An empty cursor means the path is not in the media store. The finally block still
            // closes the cursor on this return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // A missing column or a read error jumps to the catch, and the method returns null.
            mediaId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        } catch (Exception e) {
            Debugger.logError(TAG, "getMaterialInfo error: " + e);
            return null;
        } finally {
            Utils.closeQuietly(cursor);
        }
        // The location stays null when the provider gives no cursor, has no row, or fails to read.
        // The MaterialInfo is still returned in those cases.
        String location = null;
        Cursor locationCursor = GalleryOpenProviderHelper.queryMediaLocation(context, mediaId);
        if (locationCursor != null) {
            try {
                if (locationCursor.moveToFirst()) {
                    // Only the first location folder is used when the media belongs to several.
                    location = locationCursor.getString(locationCursor.getColumnIndex("name"));
                }
            } catch (Exception e) {
                Debugger.logError(TAG, "getMaterialInfo location error: " + e);
            } finally {
                Utils.closeQuietly(locationCursor);
            }
        }
        return new MaterialInfo(path, dateTaken, location, mediaType);
    }
}
