/*
 * Builds a video item from one MediaStore row and keeps its fields in step with later rows. A row
 * arrives in one of two ways: the class queries the external video table for one id, or the caller
 * passes in the current row of a cursor it already owns. Either way a bind method copies the
 * columns into fields, converts the duration to whole seconds, then calls readColumns and the
 * onDataLoaded hook in that order. updateFromCursor rereads the same columns through an
 * UpdateHelper and returns what the helper reports as changed. The columns the id query requests
 * are set by PROJECTION, which is chosen once when the class loads.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.gallery.util.UpdateHelper;

public class LocalVideo extends LocalMediaItem {
    private static final String TAG = "LocalVideo";

    public static final Path ITEM_PATH = Path.parse("/local/video/item");

    /**
     * Chosen once when the class loads. Columns are looked up by name, so their order here does
     * not matter, but every name read in bindProjectionColumns must appear in the array.
     */
    static String[] PROJECTION;

    static {
        // Both arrays share the same thirteen leading columns; on Android Q or later four more are
        // added after HEIGHT.
        if (AppUtil.getInstance().getAppGlobal().isAndroidQOrLater()) {
            PROJECTION = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT,
                    "resolution",
                    "volume_name",
                    "relative_path",
                    MediaStore.Video.Media.DISPLAY_NAME
            };
        } else {
            PROJECTION = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };
        }
    }

    private final Context context;
    private int durationSeconds;
    private int durationMillis;

    /**
     * Looks the row up by id itself and owns the cursor it opens. A missing cursor, an empty
     * result or a thrown exception is only logged, so the object is still built with its fields at
     * their defaults. The generated value passed to super is the version, not the media id.
     */
    public LocalVideo(Path path, Context context, int id) {
        super(path, generateId());
        this.context = context;
        ContentResolver resolver = this.context.getContentResolver();
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Only the first row is read, even if more match.
            cursor = queryById(resolver, baseUri, PROJECTION, id);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    bindProjectionColumns(cursor);
                } else {
                    Debugger.logWarn(TAG, "cannot find data for: " + path);
                }
                // Returning here still runs the finally block, so the cursor is closed on both the
                // found and not-found paths.
                return;
            }
            Debugger.logWarn(TAG, "cannot get cursor for: " + path);
        } catch (Exception ex) {
            Debugger.logWarnWithThrowable(TAG, "query Exception: ", ex);
        } finally {
            Utils.closeQuietly(cursor);
        }
    }

    /**
     * Binds the cursor's current row without moving or closing it; the caller keeps ownership.
     * Pass isMixQuery true only when the cursor includes MEDIA_TYPE, as the files-table queries
     * do, and false for a cursor built from PROJECTION.
     */
    public LocalVideo(Path path, Context context, Cursor cursor, boolean isMixQuery) {
        super(path, generateId());
        this.context = context;
        if (isMixQuery == false) {
            bindProjectionColumns(cursor);
        }else {
            bindCursorWithMediaType(cursor);
        }
    }

    /**
     * Unlike bindProjectionColumns, this also reads MEDIA_TYPE, which PROJECTION does not include. It is
     * only valid for cursors from the mixed files query.
     */
    private void bindCursorWithMediaType(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, so every column read here must
        // be in the query's projection.
        mediaId = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Video.Media._ID));
        title = cursor.getString
                (cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        mimeType = cursor.getString
                (cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        mediaType = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        dateTaken = cursor.getLong
                (cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        dateAdded = cursor.getLong
                (cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
        dateModified = cursor.getLong
                (cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        durationMillis = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        // Integer division truncates: 2999 ms gives 2 and 400 ms gives 0, which the check below
        // raises to 1, while 0 ms stays 0.
        durationSeconds = durationMillis / 1000;
        // Round clips shorter than one second up to one second
        if (durationSeconds <= 0 && durationMillis % 1000 > 0) {
            durationSeconds++;
        }

        bucketId = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        bucketName = cursor.getString
                (cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        size = cursor.getLong
                (cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        width = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
        height = cursor.getInt
                (cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));

        // readColumns runs after the fields above are set, and onDataLoaded runs last so it sees
        // all of them.
        readColumns(cursor);
        onDataLoaded();
    }

    /**
     * Reads only columns that PROJECTION provides, so mediaType is left untouched here; DATA and
     * the Q-only columns are not read in this method.
     */
    private void bindProjectionColumns(Cursor cursor) {
        mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
        mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
        dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
        dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
        durationMillis = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        durationSeconds = durationMillis / 1000;
        // Round clips shorter than one second up to one second
        if (durationSeconds <= 0 && durationMillis % 1000 > 0) {
            durationSeconds++;
        }

        bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
        height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
        readColumns(cursor);
        onDataLoaded();
    }

    /**
     * Rereads the current row into the existing fields and returns whatever helper.isChanged()
     * reports once every field, including those passed to mergeColumns, has gone through the
     * helper. It reads MEDIA_TYPE, so the cursor must come from a query that selects that column,
     * not from PROJECTION.
     */
    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper helper = new UpdateHelper();
        mediaId = helper.updateInt(mediaId,
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
        title = helper.updateObject(title,
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
        mimeType = helper.updateObject(mimeType,
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
        mediaType = helper.updateInt(mediaType,
                cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        dateTaken = helper.updateLong(dateTaken,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
        dateAdded = helper.updateLong(dateAdded,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
        dateModified = helper.updateLong(dateModified,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
        // Seconds are recomputed from the fresh milliseconds before either stored field is
        // updated, so the pair always comes from the same row.
        int durationMs = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        int durationSec = durationMs / 1000;
        // Round clips shorter than one second up to one second
        if (durationSec <= 0 && durationMs % 1000 > 0) {
            durationSec++;
        }
        durationSeconds = helper.updateInt(durationSeconds, durationSec);
        durationMillis = helper.updateInt(durationMillis, durationMs);
        bucketId = helper.updateInt(bucketId,
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)));
        bucketName = helper.updateObject(bucketName,
                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
        size = helper.updateLong(size,
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
        width = helper.updateInt(width,
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
        height = helper.updateInt(height,
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
        mergeColumns(helper, cursor);
        // onDataLoaded runs on every update, whether or not any field changed.
        onDataLoaded();
        return helper.isChanged();
    }

    @Override
    public void getLatLong(double[] latLong) {
        // The location is looked up from the file path rather than read from the row.
        double[] latLongVideo = MediaUtils.getVideoLocation(getFilePath());
        // The caller's array is written only when exactly two values come back; otherwise it keeps
        // whatever the caller put in it, unlike the base method, which fills NaN.
        if (latLongVideo != null && latLongVideo.length == 2) {
            latLong[0] = latLongVideo[0];
            latLong[1] = latLongVideo[1];
        }
    }

    @Override
    public Uri getContentUri() {
        // Builds the URI on the external files table from mediaId, not on the video table used by
        // the id query.
        return MediaStore.Files.getContentUri("external", mediaId);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getMediaType() {
        // Returns the fixed value 4, independent of the mediaType field read from a mixed cursor.
        return 4;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Empty here; both bind methods and updateFromCursor call it as their last step, so an
     * override can derive extra state from the loaded fields.
     */
    public void onDataLoaded() {
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    @Override
    public String toString() {
        return "[LocalVideo," + mediaId + ", " + getFilePath() + "]";
    }
}
