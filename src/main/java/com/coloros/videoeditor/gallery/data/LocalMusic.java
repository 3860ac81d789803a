/*
 * Represents one audio track from the external MediaStore audio collection. The constructor
 * fetches the track's row through queryById and copies its title, artist, album, modification time
 * and location columns. On Android Q and later the location is kept as volume name, relative path
 * and display name, and getFilePath returns a content URI; earlier releases keep the _data path.
 * updateFromCursor refreshes the same fields from a later cursor and returns the UpdateHelper
 * change flag.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.util.UpdateHelper;

public class LocalMusic extends LocalMediaItem {
    public static final Path musicPath = Path.parse("/local/music/item");
    /**
     * Columns are chosen once when the class loads. Q and later add volume_name and relative_path,
     * which loadFromCursor and updateFromCursor read only on those releases.
     */
    protected static String[] projection;
    private int id;
    private String title;
    private String artist;
    private String album;
    private long dateModifiedInSec = 0;
    private String dataPath;
    private String filePath;
    private Context context;

    static {
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            projection = new String[]{
                    "_id", "title", "title_key",
                    "_data", "album", "artist",
                    "artist_id", "duration",
                    "track", "_display_name",
                    "date_modified", "volume_name",
                    "relative_path"
            };
        } else {
            projection = new String[]{
                    "_id", "title", "title_key",
                    "_data", "album", "artist",
                    "artist_id", "duration",
                    "track", "_display_name",
                    "date_modified"
            };
        }
    }

    /**
     * Never throws. A null cursor, a missing row or a query exception is logged and leaves the
     * fields at their defaults, id 0 and null strings. Only the first returned row is used.
     */
    public LocalMusic(Path path, Context context, int viewtype) {
        super(path, generateId());
        this.context = context;
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = queryById(contentResolver, uri, projection, viewtype);
            if (cursor == null) {
                Debugger.logWarn("LocalMusic", "cannot get cursor for: " + path);
                return;
            }
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                Debugger.logWarn("LocalMusic", "cannot find data for: " + path);
            }
        } catch (Exception exception) {
            Debugger.logWarnWithThrowable("LocalMusic", "query Exception: ", exception);
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Every value is looked up by column name, so projection order does not matter. dataPath is
     * read on every release, filePath only before Q.
     */
    private void loadFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        artist = cursor.getString(cursor.getColumnIndex("artist"));
        album = cursor.getString(cursor.getColumnIndex("album"));

        dateModifiedInSec = cursor.getLong(cursor.getColumnIndex("date_modified"));
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            volumeName = cursor.getString(cursor.getColumnIndex("volume_name"));
            relativePath = cursor.getString(cursor.getColumnIndex("relative_path"));
            displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        } else {
            filePath = cursor.getString(cursor.getColumnIndex("_data"));
        }
        dataPath = cursor.getString(cursor.getColumnIndex("_data"));
        Debugger.logDebug("LocalMusic", "loadFromCursor, mDateModifiedInSec: " + dateModifiedInSec);
    }

    @Override
    public String getFilePath() {
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.getContentUri(volumeName), id);
            return uri.toString();
        }
        return filePath;
    }

    @Override
    public String getSubtitle() {
        return dataPath;
    }

    @Override
    public Uri getContentUri() {
        // Always built on the external audio collection, whereas getFilePath uses the stored
        // volume name.
        Uri itemUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        return itemUri;
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        // Each field is passed through one UpdateHelper, whose isChanged result for the whole set
        // is returned.
        UpdateHelper uh = new UpdateHelper();
        id = uh.updateInt(id, cursor.getInt(cursor.getColumnIndex("_id")));
        title = uh.updateObject(title, cursor.getString(cursor.getColumnIndex("title")));
        artist = uh.updateObject(artist, cursor.getString(cursor.getColumnIndex("artist")));
        album = uh.updateObject(album, cursor.getString(cursor.getColumnIndex("album")));
        dateModifiedInSec = uh.updateLong(dateModifiedInSec, cursor.getLong(cursor.getColumnIndex("date_modified")));
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            volumeName = uh.updateObject(volumeName, cursor.getString(cursor.getColumnIndex("volume_name")));
            relativePath = uh.updateObject(relativePath, cursor.getString(cursor.getColumnIndex("relative_path")));
            displayName = uh.updateObject(displayName, cursor.getString(cursor.getColumnIndex("_display_name")));
        } else {
            filePath = uh.updateObject(filePath, cursor.getString(cursor.getColumnIndex("_data")));
        }
        return uh.isChanged();
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "LocalMusic{" + "mFilePath='" + filePath + "'}";
    }

    @Override
    public int getWidth() {
        // Fixed -1 for both width and height.
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }
}
