/*
 * Turns the gallery's album cursor into AlbumItem objects. GalleryOpenProviderHelper.queryAlbums
 * runs the query, each row becomes one item, and the cursor is always closed afterwards.
 */
package com.coloros.videoeditor.gallery.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the gallery's albums by search type (0 location and label, 1 label, 2 date, 3 location,
 * 4 all) and keyword. Always returns a list, empty when the gallery gives nothing.
 */
public class AlbumLoader {

    private static final String TAG = "AlbumLoader";

    private AlbumLoader() {
    }

    public static List<AlbumItem> loadAlbums(int type, String keyword) {
        List<AlbumItem> albums = new ArrayList<>();
        // A null cursor means the provider is absent or the query failed. Either way the empty
        // list is returned.
        Cursor cursor = GalleryOpenProviderHelper.queryAlbums(ContextUtil.getAppContext(), type, keyword);
        if (cursor == null) {
            Debugger.logError(TAG, "loadAlbums cursor is null, type:" + type);
            return albums;
        }
        try {
            // Column indexes are looked up once before the loop. A missing column has index -1,
            // which gives a null field instead of a failed read.
            int idIndex = cursor.getColumnIndex("album_id");
            int uriIndex = cursor.getColumnIndex("album_uri");
            while (cursor.moveToNext()) {
                // Null or empty uri strings become a null Uri rather than being parsed.
                String uri = uriIndex < 0 ? null : cursor.getString(uriIndex);
                albums.add(new AlbumItem(idIndex < 0 ? null : cursor.getString(idIndex),
                        TextUtils.isEmpty(uri) ? null : Uri.parse(uri)));
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows already added, so the returned list may be
            // partial.
            Debugger.logError(TAG, "loadAlbums error: " + e);
        } finally {
            Utils.closeQuietly(cursor);
        }
        return albums;
    }

    public static List<AlbumItem> loadAlbumItems(int type, String keyword) {
        // Returns the same result as loadAlbums.
        return loadAlbums(type, keyword);
    }
}
