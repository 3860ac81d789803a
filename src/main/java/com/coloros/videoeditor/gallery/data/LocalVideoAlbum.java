/*
 * Presents every qualifying video in the external files table as one album with a localized name,
 * and pages and counts it through the same selection. buildWhereClause produces that selection,
 * which is stored in the field sortOrder despite its name, and both queries build it lazily when
 * it is empty. A ChangeNotifier watches the album's content URIs. getLastModified consumes its
 * dirty flag under lock, then issues a new version, rebuilds the selection and drops the cached
 * counts and item cache. getTotalMediaCount calls it first so it never returns a count cached
 * before a change.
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

public class LocalVideoAlbum extends AbstractMixAlbum {
    private static final String TAG = "LocalVideoAlbum";

    public static final Path ALBUM_PATH = Path.parse("/local/video/*");

    /**
     * A single aggregate column, read back by position with getInt(0).
     */
    private static final String[] COUNT_PROJECTION =
            { "count(_id)" };
    private DataManager dataManager = DataManager.getInstance();
    private String albumName;

    public LocalVideoAlbum(Path path, Context context) {
        super(context, path);
        changeNotifier = new ChangeNotifier(this, getContentUris());
        albumName = context.getResources().getString(R.string.text_video_album);
    }

    @Override
    public String getFullName() {
        return albumName;
    }

    @Override
    public ArrayList<MediaItem> queryMediaItems(int startIndex, int count) {
        return queryMediaStoreItems(startIndex,count);
    }

    @Override
    protected ArrayList<MediaItem> queryMediaVideoItems(int startIndex, int count){
        return queryMediaStoreItems(startIndex,count);
    }

    /**
     * Returns an empty list when filesUri is null; on an exception the items built before it are
     * still returned.
     */
    private ArrayList<MediaItem> queryMediaStoreItems(int startIndex, int count){
        Debugger.logDebug(TAG, "getImageVideoItemFromDB,");
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        if (filesUri == null) {
            return mediaItems;
        }
        Uri.Builder builder = filesUri.buildUpon();
        // The limit parameter takes "offset,count": startIndex 40 and count 20 give "40,20", while
        // a count of 0 or less adds no limit and returns every matching row.
        if (count > 0) {
            builder.appendQueryParameter("limit", startIndex + "," + count);
        }
        Uri uri = builder
                .appendQueryParameter("invalid", "0")
                .build();

        Cursor cursor = null;
        LocalMediaItem.LocalMediaType mediaType = LocalMediaItem.LocalMediaType.TYPE_UNKNOWN;
        try {
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = buildWhereClause();
            }
            String whereClause = sortOrder;
            Debugger.logDebug(TAG, "getImageVideoItemFromDB,whereClause:" + whereClause);
            // Newest modification comes first, with _id as a tie-breaker so rows sharing a
            // date_modified keep a stable order between pages.
            cursor = contentResolver.query(
                    uri,
                    getProjection(),
                    whereClause,
                    null, "date_modified DESC, _id DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    int mediaTypeTmp = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    Path childPath = null;
                    // Only image and video rows become items; any other media type is skipped.
                    if (mediaTypeTmp == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        mediaType = LocalMediaItem.LocalMediaType.TYPE_IMAGE;
                        childPath = imagePath.getChild(mediaId);
                    } else if (mediaTypeTmp == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        mediaType = LocalMediaItem.LocalMediaType.TYPE_VIDEO;
                        childPath = videoPath.getChild(mediaId);
                    } else {
                        continue;
                    }
                    MediaItem item = createMediaItem(childPath, cursor, dataManager, context, mediaType);
                    mediaItems.add(item);
                }
            }
        } catch (Exception e) {
            Debugger.logWarn(TAG, "getMediaItemFromDB exception:" + e);
        } finally {
            Utils.closeQuietly(cursor);
        }
        return mediaItems;
    }

    @Override
    public int getTotalMediaCount() {
        // Called first so a pending change resets cachedCount to -1 and forces a fresh count.
        getLastModified();
        if (cachedCount == -1) {
            if (filesUri == null) {
                return 0;
            }
            Uri uri = filesUri.buildUpon()
                    .appendQueryParameter("invalid", "0")
                    .build();

            Cursor cursor = null;
            try {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = buildWhereClause();
                }
                cursor = contentResolver.query(uri,
                        COUNT_PROJECTION, sortOrder, null, null);
                // A null cursor returns 0 without caching, and an exception leaves cachedCount at
                // -1, so either case is retried on the next call.
                if (cursor != null) {
                    cursor.moveToNext();
                    cachedCount = cursor.getInt(0);
                } else {
                    Debugger.logWarn(TAG, "query fail");
                    return 0;
                }
            } catch (Exception ex) {
                Debugger.logWarnWithThrowable(TAG, "query Exception: ", ex);
            } finally {
                Utils.closeQuietly(cursor);
            }
        }
        // Any value still below zero, such as -1 after a failed query, is reported as 0.
        return cachedCount >= 0 ? cachedCount : 0;
    }

    @Override
    public long getLastModified() {
        synchronized (lock) {
            // The caches are reset only when the notifier reports a change; otherwise the same
            // version is returned again.
            if (changeNotifier != null && changeNotifier.consumeDirty()) {
                version = generateId();
                sortOrder = buildWhereClause();
                cachedCount = -1;
                cachedImageCount = -1;
                cachedVideoCount = -1;
                mediaItemCache.clear();
            }
            return version;
        }
    }

    private String buildWhereClause() {
        StringBuilder selection = new StringBuilder();
        // Produces "(media_type = <video> AND duration > 0)", which excludes zero-length entries,
        // then lets the size filter and the bucket clause append their conditions after it.
        selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" = ").
                append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).append(" AND ").
                append(MediaStore.Video.Media.DURATION).append(" > 0").
                append(")");
        appendSizeFilter(selection);
        appendIncludedBucketClause(selection);
        return selection.toString();
    }
}
