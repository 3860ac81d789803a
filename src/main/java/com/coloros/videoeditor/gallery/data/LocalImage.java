/*
 * Represents one MediaStore image as a media item, filling the shared LocalMediaItem fields from a
 * cursor row that is either fetched by id or supplied by an album query. Both loaders read the
 * same columns. They then decode the image bounds and write them back to MediaStore when the row
 * has a non-zero size but no positive width or height. Later rows are merged through
 * updateFromCursor, whose change result lets bindCursor assign a new version. PROJECTION is fixed
 * once at class load and must list every column the loaders and readColumns read.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.gallery.util.UpdateHelper;

import java.io.InputStream;

/**
 * Local image item.<br>
 */
public class LocalImage extends LocalMediaItem {

    private static final Object decodeLock = new Object();
    private static final Object updateLock = new Object();
    /**
     * Chosen in the static block. The scoped-storage variant adds VOLUME_NAME, RELATIVE_PATH and
     * DISPLAY_NAME, which readColumns and mergeColumns read only in that mode, so both arrays must
     * stay in step with those methods.
     */
    public static String[] PROJECTION;
    public static final Path ITEM_PATH = Path.parse("/local/image/item");

    private final Context context;

    private int index = -1;

    private boolean changed = false;

    private float scale = 0;

    private int rotation2;

    static {
        // Evaluated once when the class loads; the choice of projection is not revisited
        // afterwards.
        if (AppUtil.getInstance().getAppGlobal().isScopedStorage()) {
            PROJECTION = new String[] { MediaStore.MediaColumns._ID,
                    MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.MediaColumns.VOLUME_NAME, MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns.DISPLAY_NAME };
        } else {
            PROJECTION = new String[] { MediaStore.MediaColumns._ID,
                    MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT,
                    MediaStore.Files.FileColumns.MEDIA_TYPE };
        }

    }

    /**
     * Looks up the row by _id in the external images table and fills the item from its first row.
     * A null cursor or an empty result throws RuntimeException naming the path. Once a cursor is
     * obtained it is closed on every exit. The result of generateId() is passed up as the version.
     */
    public LocalImage(Path path, Context context, int id) {
        super(path, generateId());
        this.context = context;
        Cursor cursor = queryById(this.context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, id);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the row the cursor is already on, without moving or closing it, so the caller owns the
     * cursor and must have positioned it first. The cursor must include every column the loaders
     * read, because a missing column makes getColumnIndex return -1. isFirst selects
     * loadFromCursorSizeFirst, which reads the same fields in a different order.
     */
    public LocalImage(Path path, Context context, Cursor cursor, boolean isFirst) {
        super(path, generateId());
        this.context = context;
        if (!isFirst) {
            loadFromCursor(cursor);
        } else {
            loadFromCursorSizeFirst(cursor);
        }
    }

    /**
     * Copies each column into the inherited fields, keeping ORIENTATION in rotation2. readColumns
     * then adds the path columns for the current storage mode.
     */
    private void loadFromCursor(Cursor cursor) {
        mediaId = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns._ID));
        title = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
        mimeType = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
        mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        dateTaken = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
        dateAdded = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
        dateModified = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
        rotation2 = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        bucketId = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
        bucketName = cursor.getString(cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        size = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        width = cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.WIDTH));
        height = cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.HEIGHT));
        readColumns(cursor);
        // Non-empty file without stored dimensions: decode them from the file.
        if (size != 0 && width <= 0
                && height <= 0) {
            // Example: a row with size 52000 and width and height 0 triggers a bounds decode. A
            // row with size 0 is left alone, since there is nothing to decode.
            updateDimensions();
        }
    }

    /**
     * Reads the same columns with the same dimension fallback as loadFromCursor, only with
     * BUCKET_DISPLAY_NAME read after the dimensions, so the fields end up equal for the same row.
     */
    private void loadFromCursorSizeFirst(Cursor cursor) {
        mediaId = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns._ID));
        title = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
        mimeType = cursor
                .getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
        mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
        dateTaken = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
        dateAdded = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
        dateModified = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
        rotation2 = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        bucketId = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
        size = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        width = cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.WIDTH));
        height = cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.HEIGHT));

        bucketName = cursor.getString(cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

        readColumns(cursor);
        // Same rule as in loadFromCursor: only a non-empty file whose stored width and height are
        // both not positive is decoded.
        if (size != 0 && width <= 0
                && height <= 0) {
            updateDimensions();
        }
    }

    @Override
    public void getLatLong(double[] latLong) {
        // getFilePath yields a content URI string under scoped storage and the DATA path
        // otherwise. latLong is written only when exactly two values come back, so the caller's
        // array keeps its prior contents when no location is found.
        double[] result = MediaUtils.getImageLocation(getFilePath());
        if (result != null && result.length == 2) {
            latLong[0] = result[0];
            latLong[1] = result[1];
        }
    }

    @Override
    public int getRotationDefault() {
        // rotation2 holds the MediaStore ORIENTATION value as loaded or merged from the cursor.
        Debugger.logDebug("LocalImage", "getRotation, mRotation: " + rotation2);
        return rotation2;
    }

    private void onChanged() {

    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        // Each field is passed through the UpdateHelper together with the cursor value and
        // assigned its result. isChanged() then decides the return value, which bindCursor uses to
        // assign a new version. mergeColumns covers the storage-mode path columns. Unlike the
        // loaders, this path never decodes dimensions.
        UpdateHelper uh = new UpdateHelper();
        mediaId = uh.updateInt(mediaId, cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns._ID)));
        title = uh.updateObject(title, cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
        mimeType = uh.updateObject(mimeType, cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
        mediaType = uh.updateInt(mediaType,
                cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        dateTaken = uh.updateLong(dateTaken, cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
        dateAdded = uh.updateLong(dateAdded, cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
        dateModified = uh.updateLong(dateModified, cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
        rotation2 = uh.updateInt(rotation2, cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
        bucketId = uh.updateInt(bucketId, cursor.getInt(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
        bucketName = uh.updateObject(bucketName,
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
        size = uh.updateLong(size, cursor.getLong(cursor
                .getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
        width = uh.updateInt(width, cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.WIDTH)));
        height = uh.updateInt(height, cursor.getInt(cursor
                .getColumnIndex(MediaStore.MediaColumns.HEIGHT)));
        mergeColumns(uh, cursor);
        if (uh.isChanged()) {
            onChanged();
            return true;
        }
        return false;
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated. The
     * size is stored on this item and, when both sides are positive, written back as WIDTH and
     * HEIGHT on the images row whose _id equals mediaId.
     */
    private void updateDimensions() {
        InputStream is = null;
        try {
            try {
                is = context.getContentResolver().openInputStream(getContentUri());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                // These fields are overwritten even when decoding fails. BitmapFactory reports -1
                // for outWidth and outHeight in that case, so the item keeps non-positive
                // dimensions and nothing is written.
                width = options.outWidth;
                height = options.outHeight;
                if (width > 0 && height > 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.WIDTH, width);
                    values.put(MediaStore.MediaColumns.HEIGHT, height);
                    context.getContentResolver().update(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values, "_id=?",
                            new String[] {
                                    String.valueOf(mediaId)
                            });
                    Debugger.logVerbose("LocalImage", "updateDB()-path:"
                            + path + " id:" + mediaId + " width:" + width
                            + " height:" + height);
                }
            } catch (Exception e) {
                // Failures from opening the stream, decoding or the update are only printed, so
                // construction still completes with whatever width and height were set.
                e.printStackTrace();
            }
        } finally {
            // is may still be null here if openInputStream threw.
            Utils.closeQuietly(is);
        }
    }

    @Override
    public Uri getContentUri() {
        // Builds the Files table URI on the external volume with mediaId appended as the row id.
        // updateDimensions reads the image bytes through it.
        return MediaStore.Files.getContentUri("external", mediaId);
    }

    @Override
    public int getMediaType() {
        // image media type
        return 2;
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
    public String toString() {
        // Example: mediaId 42 prints as "[LocalImage,42, ]".
        return "[" + "LocalImage" + "," + mediaId + ", " + "]";
    }
}
