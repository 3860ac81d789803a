/*
 * Lists the MediaStore images that pass the album's size and bucket filters, newest first,
 * building one item per row through createMediaItem. The WHERE clause is built on first use and
 * cached in sortOrder. getLastModified rebuilds it, and resets the cached counts and item cache,
 * whenever the change notifier reports its URIs dirty. getTotalMediaCount calls getLastModified
 * first, so a change seen by the notifier clears the cached count before it is read.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.R;

import java.util.ArrayList;

/**
 * for local image album<br>
 */
public class LocalImageAlbum
        extends AbstractMixAlbum {

    public static final Path albumPath = Path.parse("/local/image/*");

    private DataManager dataManager = DataManager.getInstance();

    private String title;

    /**
     * Constructor.
     * 
     * @param path path
     * @param context context
     */
    public LocalImageAlbum(Path path, Context context) {
        super(context, path);
        // The notifier watches getContentUris(); its dirty flag is consumed in getLastModified.
        changeNotifier = new ChangeNotifier(this, getContentUris());
        title = context.getResources().getString(R.string.text_image_album);
    }

    /**
     * Produces "media_type IN (1)", then appends whatever appendSizeFilter and
     * appendIncludedBucketClause add. MEDIA_TYPE_IMAGE is 1.
     */
    private String buildSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE);
        selection.append(" IN (");
        selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        selection.append(")");
        appendSizeFilter(selection);
        appendIncludedBucketClause(selection);
        return selection.toString();
    }

    @Override
    public ArrayList<MediaItem> queryMediaItems(int start,
            int count) {
        return queryMediaStoreItems(start, count);
    }

    private ArrayList<MediaItem> queryMediaStoreItems(int start, int count) {
        // Query the local image/video from MediaStore
        if (filesUri == null) {
            return new ArrayList<MediaItem>();
        }

        Uri.Builder builder = filesUri.buildUpon();
        if (count > 0) {
            // Offset and count travel in one value. For example, start 40 and count 20 give
            // limit=40,20. A count of 0 or less adds no limit, so every matching row is requested.
            builder.appendQueryParameter("limit", start + "," + count);
        }
        builder.appendQueryParameter("invalid", "0");
        Uri uri = builder.build();

        ArrayList<MediaItem> mediaItemes = new ArrayList<MediaItem>();
        Cursor cursor = null;
        try {
            // sortOrder holds the WHERE clause passed as the selection, not an ordering. It is
            // built here only if getLastModified has not built it yet.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = buildSelection();
            }

            // _id breaks ties between rows with the same date_modified, so pages fetched with
            // limit keep a stable order.
            String queryOrderClause = "date_modified DESC, _id DESC";

            cursor = contentResolver.query(uri, getProjection(), sortOrder, null,
                    queryOrderClause);

            if (cursor == null) {
                return mediaItemes;
            }

            LocalMediaItem.LocalMediaType type = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
            while (cursor.moveToNext()) {
                Path mediaPath = null;
                // The row's _id becomes the child name under imagePath or videoPath, so the same
                // row always maps to the same Path.
                int index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                int mediaType = cursor
                        .getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    type = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                    mediaPath = imagePath.getChild(index);
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    type = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                    mediaPath = videoPath.getChild(index);
                } else {
                    // Rows of any other media type are dropped rather than added.
                    continue;
                }

                mediaItemes.add(createMediaItem(mediaPath, cursor, dataManager, context, type));
            }

            return mediaItemes;
        } catch (Exception e) {
            // An exception ends the loop, and the items built so far are still returned below.
            Debugger.logWarn("LocalImageAlbum", "getMediaItemFromDB exception:" + e);
        } finally {
            Utils.closeQuietly(cursor);
        }
        return mediaItemes;
    }

    @Override
    protected ArrayList<MediaItem> queryMediaVideoItems(int start,
            int count) {
        return null;
    }

    private static final String[] countProjection = { "count(_id)" };

    @Override
    public int getTotalMediaCount() {
        getLastModified();
        // -1 means the count has not been loaded yet
        if (cachedCount == -1) {
            // Query the local image/video from MediaStore
            if (filesUri == null) {
                return 0;
            }

            Uri.Builder builder = filesUri.buildUpon();
            Uri uri = builder.appendQueryParameter("invalid", "0")
                    .build();

            Cursor cursor = null;
            try {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = buildSelection();
                }
                cursor = contentResolver
                        .query(uri, countProjection, sortOrder, null, null);

                if (cursor == null) {
                    Debugger.logWarn("LocalImageAlbum", "query fail");
                    return 0;
                }
                // With no result row, getInt(0) throws. The catch then returns 0 without caching,
                // so the next call queries again.
                boolean isMoveToFirst = cursor.moveToNext();
                Utils.setDebugEnabled(isMoveToFirst);
                cachedCount = cursor.getInt(0);
            } catch (Exception e) {
                Debugger.logWarnWithThrowable("LocalImageAlbum", "query Exception: ", e);
                return 0;
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        return cachedCount < 0 ? 0 : cachedCount;
    }

    @Override
    public long getLastModified() {
        // The reset runs under lock. The new version from generateId() signals to holders of the
        // old value that the album's contents changed.
        synchronized (lock) {
            if (changeNotifier != null && changeNotifier.consumeDirty()) {
                version = generateId();
                sortOrder = buildSelection();
                cachedCount = -1;
                cachedImageCount = -1;
                cachedVideoCount = -1;
                mediaItemCache.clear();
            }
            return version;
        }
    }

    @Override
    public String getFullName() {
        return title;
    }
}
